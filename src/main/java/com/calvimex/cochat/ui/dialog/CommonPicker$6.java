package com.calvimex.cochat.ui.dialog;

import android.view.View;

import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.calvimex.appbase.callback.CommonCallback;

import java.util.Date;

/**
 * Confirm listener for the time picker.
 */
public final class CommonPicker$6 implements OnTimeSelectListener {
    public final CommonCallback commonCallback;


    public CommonPicker$6(CommonCallback callback) {
        this.commonCallback = callback;
    }

    public void onTimeSelect(Date date, View v) {
        if (this.commonCallback != null) {
            this.commonCallback.onNext(date);
        }

    }
}
