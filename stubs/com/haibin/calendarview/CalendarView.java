// Stand-in for haibin CalendarView (not served by any registry)
package com.haibin.calendarview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * A week bar above one month of days. The classes of the week bar and month view come from the layout attributes
 * week_bar_view and month_view (app: or no namespace), each with a (Context) constructor; weeks start on Sunday.
 */
public class CalendarView extends LinearLayout {
    private static final String APP_NS = "http://schemas.android.com/apk/res-auto";
    private static final int WEEK_START = 1;
    private final WeekBar weekBar;
    private final MonthView monthView;
    private final int curYear;
    private final int curMonth;
    private final int curDay;
    private int shownYear;
    private int shownMonth;
    private List<Calendar> days;
    Calendar selected;
    private Map<String, Calendar> schemes = Collections.emptyMap();
    private OnCalendarSelectListener listener;

    public CalendarView(Context context) {
        this(context, null);
    }

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        java.util.Calendar now = java.util.Calendar.getInstance();
        curYear = now.get(java.util.Calendar.YEAR);
        curMonth = now.get(java.util.Calendar.MONTH) + 1;
        curDay = now.get(java.util.Calendar.DAY_OF_MONTH);
        shownYear = curYear;
        shownMonth = curMonth;
        selected = day(curYear, curMonth, curDay);
        weekBar = create(attrs, "week_bar_view", WeekBar.class);
        monthView = create(attrs, "month_view", MonthView.class);
        addView(weekBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(monthView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        monthView.setup(this);
        weekBar.onWeekStartChange(WEEK_START);
        weekBar.onDateSelected(selected, WEEK_START, false);
    }

    public int getCurYear() {
        return curYear;
    }

    public int getCurMonth() {
        return curMonth;
    }

    public int getCurDay() {
        return curDay;
    }

    public void setOnCalendarSelectListener(OnCalendarSelectListener listener) {
        this.listener = listener;
    }

    /** Days to mark, keyed by their yyyyMMdd text; each value's scheme colour marks the day. */
    public void setSchemeDate(Map<String, Calendar> schemes) {
        this.schemes = schemes == null ? Collections.<String, Calendar>emptyMap() : schemes;
        monthView.invalidate();
    }

    /** Redraws the days after their schemes changed. */
    public void update() {
        monthView.invalidate();
    }

    Calendar schemeOf(Calendar day) {
        return schemes.get(day.toString());
    }

    /** The days on show, whole weeks from the one holding the 1st to the one holding the last day. */
    List<Calendar> monthDays() {
        if (days == null) {
            days = new ArrayList<>();
            java.util.Calendar c = java.util.Calendar.getInstance();
            c.clear();
            c.set(shownYear, shownMonth - 1, 1);
            int lead = (c.get(java.util.Calendar.DAY_OF_WEEK) - WEEK_START + 7) % 7;
            int count = lead + c.getActualMaximum(java.util.Calendar.DAY_OF_MONTH);
            c.add(java.util.Calendar.DAY_OF_MONTH, -lead);
            for (int i = 0; i < (count + 6) / 7 * 7; i++) {
                days.add(day(c.get(java.util.Calendar.YEAR), c.get(java.util.Calendar.MONTH) + 1, c.get(java.util.Calendar.DAY_OF_MONTH)));
                c.add(java.util.Calendar.DAY_OF_MONTH, 1);
            }
        }
        return days;
    }

    /** Shows the month delta months away and selects its first day, or today in the current month. */
    void turnMonth(int delta) {
        int index = shownYear * 12 + shownMonth - 1 + delta;
        int year = index / 12;
        int month = index % 12 + 1;
        Calendar first = day(year, month, year == curYear && month == curMonth ? curDay : 1);
        if (year < 1900 || year > 2099) {
            if (listener != null) {
                listener.onCalendarOutOfRange(first);
            }
            return;
        }
        show(first, false);
    }

    void clickDay(Calendar day) {
        if (!day.isCurrentMonth()) {
            // A day of the next or previous month turns to that month first, as paging would.
            show(day, false);
        }
        show(day, true);
    }

    private void show(Calendar day, boolean isClick) {
        if (day.getYear() != shownYear || day.getMonth() != shownMonth) {
            shownYear = day.getYear();
            shownMonth = day.getMonth();
            days = null;
            monthView.requestLayout();
        }
        selected = day(day.getYear(), day.getMonth(), day.getDay());
        monthView.invalidate();
        weekBar.onDateSelected(selected, WEEK_START, isClick);
        if (listener != null) {
            listener.onCalendarSelect(selected, isClick);
        }
    }

    private Calendar day(int year, int month, int dayOfMonth) {
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, dayOfMonth);
        Calendar day = new Calendar();
        day.setYear(year);
        day.setMonth(month);
        day.setDay(dayOfMonth);
        day.week = c.get(java.util.Calendar.DAY_OF_WEEK) - 1;
        day.currentDay = year == curYear && month == curMonth && dayOfMonth == curDay;
        day.currentMonth = year == shownYear && month == shownMonth;
        return day;
    }

    private <T> T create(AttributeSet attrs, String attr, Class<T> fallback) {
        String name = attrs == null ? null : attrs.getAttributeValue(APP_NS, attr);
        if (name == null && attrs != null) {
            name = attrs.getAttributeValue(null, attr);
        }
        try {
            Class<?> type = name == null ? fallback : Class.forName(name, true, getContext().getClassLoader());
            return fallback.cast(type.getConstructor(Context.class).newInstance(getContext()));
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("CalendarView: cannot create " + attr + " " + name, e);
        }
    }

    public interface OnCalendarSelectListener {
        void onCalendarOutOfRange(Calendar calendar);

        void onCalendarSelect(Calendar calendar, boolean isClick);
    }
}
