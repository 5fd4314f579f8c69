package com.calvimex.cochat.ui.dialog;

import android.content.Context;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.bigkoo.pickerview.view.TimePickerView;
import com.calvimex.appbase.callback.CommonCallback;
import com.calvimex.cochat.ui.dialog.bean.CommonPickerBean;

import java.util.Date;
import java.util.List;

/**
 * The option and date/time pickers of the forms, built on the listeners CommonPicker$1, $2, $5 and $6
 * (no anonymous class here: those names are taken).
 */
public final class CommonPicker {

    private CommonPicker() {
    }

    /** One wheel of the items, each shown by its name; the callback hears the item the wheel stops on and the one confirmed. */
    public static OptionsPickerView<CommonPickerBean> createPickerView(Context context, List<CommonPickerBean> items,
                                                                       CommonCallback<? super CommonPickerBean> callback) {
        OptionsPickerView<CommonPickerBean> view = new OptionsPickerBuilder(context, new CommonPicker$1(callback, items))
                .setOptionsSelectChangeListener(new CommonPicker$2(callback, items)).build();
        view.setPicker(items);
        return view;
    }

    /** A builder of a date/time picker with the wheels that type (year, month, day, hour, minute, second) turns on. */
    public static TimePickerBuilder createTimePickerBuilder(Context context, boolean[] type, CommonCallback<? super Date> callback) {
        return new TimePickerBuilder(context, new CommonPicker$6(callback)).setType(type)
                .setTimeSelectChangeListener(new CommonPicker$5(callback));
    }

    /** A date/time picker with the wheels that type turns on; the callback hears the confirmed Date. */
    public static TimePickerView createTimePicker(Context context, boolean[] type, CommonCallback<? super Date> callback) {
        return createTimePickerBuilder(context, type, callback).build();
    }
}
