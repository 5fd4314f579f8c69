package com.calvimex.cochat.ui.dialog;

import com.bigkoo.pickerview.listener.OnTimeSelectChangeListener;
import com.calvimex.appbase.callback.CommonCallback;

import java.util.Date;

/**
 * Holds a callback, but wheel changes of the time picker report nothing.
 */
public final class CommonPicker$5 implements OnTimeSelectChangeListener {
    public final CommonCallback commonCallback;


    public CommonPicker$5(CommonCallback callback) {
        this.commonCallback = callback;
    }

    public final void onTimeSelectChanged(Date date) {
    }
}
