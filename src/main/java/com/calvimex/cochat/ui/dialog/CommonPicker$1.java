package com.calvimex.cochat.ui.dialog;

import android.view.View;

import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.calvimex.appbase.callback.CommonCallback;

import java.util.List;

/**
 * Confirm listener: only the first wheel index is used, other wheels are ignored.
 */
public final class CommonPicker$1 implements OnOptionsSelectListener {
    public final CommonCallback commonCallback;
    public final List commonPickerBeans;


    public CommonPicker$1(CommonCallback callback,
                   List pickerBeans) {
        this.commonCallback = callback;
        this.commonPickerBeans = pickerBeans;
    }

    public final void onOptionsSelect(int optionIndex, int option2, int option3, View view) {
        CommonCallback callback = this.commonCallback;
        // Null callback or list makes this a no-op; an index past the list end throws.
        if (callback != null && commonPickerBeans != null) {
            callback.onNext(this.commonPickerBeans.get(optionIndex));
        }

    }

}
