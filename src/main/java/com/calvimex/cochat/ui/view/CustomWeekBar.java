/*
 * Week header for the calendar view that inflates its day labels from a layout, writes them in the
 * order the week start asks for, and marks the label of the selected date. mPreSelectedIndex
 * remembers the last marked child so the next selection can clear it.
 */
package com.calvimex.cochat.ui.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.WeekBar;
import com.smartcloud.cochat.R;

public class CustomWeekBar extends WeekBar {
    public int mPreSelectedIndex;

    public CustomWeekBar(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.custom_week_bar, this, true);
        setBackgroundColor(getResources().getColor(R.color.bg_theme));
    }

    @Override
    public void onDateSelected(Calendar calendar, int weekStart, boolean isClick) {
        getChildAt(mPreSelectedIndex).setSelected(false);
        // day runs from 1 to 7. With a Monday start, day 1 maps to the last slot 6 and day 2 to
        // slot 0; with any other start, day 7 maps to slot 0 and day 1 to slot 1.
        int day = calendar.getWeek() + 1;
        int index;
        // weekStart: 1 = 周日开始, 2 = 周一开始, 其他 = 周六开始
        if(weekStart == 1) {
            index = day-1;
        }
        else if(weekStart == 2) {
            index = day == 1 ? 6 : day - 2;
        }
        else {
            index = day != 7 ? day : 0;
        }

        getChildAt(index).setSelected(true);
        mPreSelectedIndex = index;
    }

    @Override
    public void onWeekStartChange(int weekStart) {
        for (int i = 0; i < getChildCount(); i++) {
            String text = "";
            TextView tv = (TextView)getChildAt(i);
            String[] weeks = getContext().getResources().getStringArray(R.array.chinese_week_string_array);
            if(weekStart == 1) {
                text = weeks[i];
            }
            else if(weekStart == 2) {
                text = weeks[i == 6 ? 0 : i+1];
            }
            else {
                text = weeks[i == 0 ? 6 : i-1];
            }
            tv.setText(text);
        }
    }
}
