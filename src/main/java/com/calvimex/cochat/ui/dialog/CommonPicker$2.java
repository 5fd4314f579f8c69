package com.calvimex.cochat.ui.dialog;

import com.bigkoo.pickerview.listener.OnOptionsSelectChangeListener;
import com.calvimex.appbase.callback.CommonCallback;

import java.util.List;

/**
 * Reports every first-wheel change; callback and list must both be non-null here.
 */
public final class CommonPicker$2 implements OnOptionsSelectChangeListener {
    public final CommonCallback commonCallback;
    public final List commonPickerBeans;


    public CommonPicker$2(CommonCallback callback,
                   List pickerBeans) {
        this.commonCallback = callback;
        this.commonPickerBeans = pickerBeans;
    }

    public final void onOptionsSelectChanged(int option1, int option2, int option3) {
        this.commonCallback.onNext(this.commonPickerBeans.get(option1));
    }

}
