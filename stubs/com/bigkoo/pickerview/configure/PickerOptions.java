// Stand-in for Android-PickerView's PickerOptions (not served by any registry): what a picker shows and whom it tells.
package com.bigkoo.pickerview.configure;

import android.content.Context;

import com.bigkoo.pickerview.listener.OnOptionsSelectChangeListener;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.listener.OnTimeSelectChangeListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;

import java.util.Calendar;

public class PickerOptions {
    public Context context;
    /** Which of year, month, day, hour, minute and second a time picker shows. */
    public boolean[] type = {true, true, true, false, false, false};
    /** The time a time picker opens at; null opens at now. */
    public Calendar date;
    /** true shows each wheel's unit once beside it, false after every value. */
    public boolean isCenterLabel = true;
    public OnTimeSelectListener timeSelectListener;
    public OnTimeSelectChangeListener timeSelectChangeListener;
    public OnOptionsSelectListener optionsSelectListener;
    public OnOptionsSelectChangeListener optionsSelectChangeListener;

    public PickerOptions(Context context) {
        this.context = context;
    }
}
