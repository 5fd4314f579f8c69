/*
 * Wraps a caller's CommonCallback in the Android-PickerView listeners to build form pickers. An
 * option picker calls the callback both while its single wheel turns and on confirm, each time
 * with the item at the reported index of the list it was given. A time picker passes on only the
 * confirmed Date.
 */
package com.calvimex.cochat.ui.dialog;

import android.content.Context;
import android.view.View;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectChangeListener;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.listener.OnTimeSelectChangeListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.bigkoo.pickerview.view.TimePickerView;
import com.calvimex.appbase.callback.CommonCallback;
import com.calvimex.cochat.ui.dialog.bean.CommonPickerBean;

import java.util.Date;
import java.util.List;

/**
 * The option and date/time pickers of the forms, built on the nested listeners OptionsConfirmListener,
 * OptionsChangeListener, TimeConfirmListener and TimeChangeListener.
 */
public final class CommonPicker {

    /**
     * No instances are made; only the static factories are used.
     */
    private CommonPicker() {
    }

    /** One wheel of the items, each shown by its name; the callback hears the item the wheel stops on and the one confirmed. */
    public static OptionsPickerView<CommonPickerBean> createPickerView(Context context, List<CommonPickerBean> items,
                                                                       CommonCallback<? super CommonPickerBean> callback) {
        // The confirm and change listeners get the same callback and the same list that setPicker
        // shows, so an index the library reports maps straight to the item shown on that row.
        OptionsPickerView<CommonPickerBean> view = new OptionsPickerBuilder(context, new OptionsConfirmListener(callback, items))
                .setOptionsSelectChangeListener(new OptionsChangeListener(callback, items)).build();
        // setPicker with one list gives a single wheel, so only the first index of each library
        // event is used. Each row shows CommonPickerBean.toString, which is its name.
        view.setPicker(items);
        return view;
    }

    /** A builder of a date/time picker with the wheels that type (year, month, day, hour, minute, second) turns on. */
    public static TimePickerBuilder createTimePickerBuilder(Context context, boolean[] type, CommonCallback<? super Date> callback) {
        // type goes straight to setType, and the caller can still configure the returned builder
        // before build.
        return new TimePickerBuilder(context, new TimeConfirmListener(callback)).setType(type)
                .setTimeSelectChangeListener(new TimeChangeListener(callback));
    }

    /** A date/time picker with the wheels that type turns on; the callback hears the confirmed Date. */
    public static TimePickerView createTimePicker(Context context, boolean[] type, CommonCallback<? super Date> callback) {
        return createTimePickerBuilder(context, type, callback).build();
    }

    /**
     * The raw-typed fields let one class hold a callback of whichever element type the generic
     * factory accepted.
     */
    private static final class OptionsConfirmListener implements OnOptionsSelectListener {
        public final CommonCallback commonCallback;
        public final List commonPickerBeans;


        public OptionsConfirmListener(CommonCallback callback,
                       List pickerBeans) {
            this.commonCallback = callback;
            this.commonPickerBeans = pickerBeans;
        }

        /**
         * optionIndex is the confirmed row of the one wheel; option2 and option3 belong to wheels
         * not used here. For example, confirming the third row calls onNext(items.get(2)).
         */
        public final void onOptionsSelect(int optionIndex, int option2, int option3, View view) {
            if (commonCallback != null && commonPickerBeans != null) {
                this.commonCallback.onNext(this.commonPickerBeans.get(optionIndex));
            }

        }

    }

    private static final class OptionsChangeListener implements OnOptionsSelectChangeListener {
        public final CommonCallback commonCallback;
        public final List commonPickerBeans;


        public OptionsChangeListener(CommonCallback callback,
                       List pickerBeans) {
            this.commonCallback = callback;
            this.commonPickerBeans = pickerBeans;
        }

        /**
         * Fires as the wheel settles on a row before any confirm, so a callback may hear several
         * items and then the confirmed one again.
         */
        public final void onOptionsSelectChanged(int option1, int option2, int option3) {
            this.commonCallback.onNext(this.commonPickerBeans.get(option1));
        }

    }

    private static final class TimeChangeListener implements OnTimeSelectChangeListener {
        public final CommonCallback commonCallback;


        public TimeChangeListener(CommonCallback callback) {
            this.commonCallback = callback;
        }

        /**
         * Wheel movements are not passed on; a Date reaches the callback only through
         * TimeConfirmListener.
         */
        public final void onTimeSelectChanged(Date date) {
        }
    }

    private static final class TimeConfirmListener implements OnTimeSelectListener {
        public final CommonCallback commonCallback;


        public TimeConfirmListener(CommonCallback callback) {
            this.commonCallback = callback;
        }

        /**
         * date is built from the wheels that type turned on.
         */
        public void onTimeSelect(Date date, View v) {
            if (this.commonCallback != null) {
                this.commonCallback.onNext(date);
            }

        }
    }
}
