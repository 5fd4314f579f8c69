// Stand-in for haibin CalendarView's WeekBar (not served by any registry): the row of weekday names above the month.
package com.haibin.calendarview;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

public class WeekBar extends LinearLayout {
    public WeekBar(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
    }

    /** The selected day changed; weekStart is 1 for Sunday first, 2 for Monday, 7 for Saturday. */
    protected void onDateSelected(Calendar calendar, int weekStart, boolean isClick) {
    }

    /** The first day of the week changed. */
    protected void onWeekStartChange(int weekStart) {
        String names = "日一二三四五六";
        for (int i = 0; i < 7; i++) {
            if (getChildCount() <= i) {
                TextView name = new TextView(getContext());
                name.setGravity(Gravity.CENTER);
                addView(name, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
            }
            ((TextView) getChildAt(i)).setText(String.valueOf(names.charAt((i + weekStart - 1) % 7)));
        }
    }
}
