/*
 * Shows a schedule card in a chat row. initView caches four TextViews, and showViewData then fills
 * them from the message's ScheduleBean: a title, the start and end times and an address. When the
 * schedule's tip flag is true, the title gets a "schedule about to start" suffix and the start
 * time is drawn in the theme colour.
 */
package com.calvimex.chatbase.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.calvimex.appbase.utils.TimeUtils;
import com.calvimex.chatbase.R;
import com.calvimex.chatbase.bean.ScheduleBean;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ChatRowSchedule extends BaseChatRow {

    public TextView schedule_title_tv;
    public TextView schedule_start_time_tv;
    public TextView schedule_end_time_tv;
    public TextView schedule_address_tv;

    public ChatRowSchedule(Context context) {
        super(context);
    }

    public ChatRowSchedule(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public int getLayoutId() {
        return R.layout.chat_row_layout_schedule;
    }

    @Override
    public void initView() {
        schedule_title_tv = findViewById(R.id.schedule_title_tv);
        schedule_start_time_tv = findViewById(R.id.schedule_start_time_tv);
        schedule_end_time_tv = findViewById(R.id.schedule_end_time_tv);
        schedule_address_tv = findViewById(R.id.schedule_address_tv);
    }

    @Override
    public void showViewData() {
        // When there is no ScheduleBean, nothing is set and the views keep their current content.
        ScheduleBean scheduleBean = mChatInfoObj.getScheduleBean();
        if (null != scheduleBean) {
            // The flag is a Boolean that may be null, so it is null-checked before unboxing. The
            // start-time colour is set in both branches, so neither colour stays on after the row
            // is bound again.
            if (scheduleBean.getScheduledTaskTips() != null && scheduleBean.getScheduledTaskTips()) {
                schedule_title_tv.setText(scheduleBean.getTitle() + "(日程将要开始)");
                schedule_start_time_tv.setTextColor(getResources().getColor(R.color.themeColor2));
            } else {
                schedule_start_time_tv.setTextColor(getResources().getColor(R.color.text_color_666));
                schedule_title_tv.setText(scheduleBean.getTitle());
            }
            String startTime = scheduleBean.getStartTime();
            // If TimeUtils cannot produce a Date, the raw string from the bean is shown unchanged.
            Date sDate = TimeUtils.getDataWithTimeStr(startTime);
            if (null != sDate) {
                // This reformats to month-day and 24-hour time. For example, a start of 5 March at
                // 14:30 becomes "03-05 14:30"; the year and seconds are dropped.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA);
                startTime = simpleDateFormat.format(sDate);
            }
            schedule_start_time_tv.setText("开始时间：" + startTime);
            String endTime = scheduleBean.getEndTime();
            // The end time follows the same rule: it is reformatted when parsing succeeds and
            // shown raw when it fails.
            Date eDate = TimeUtils.getDataWithTimeStr(endTime);
            if (null != eDate) {
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA);
                endTime = simpleDateFormat.format(eDate);
            }
            schedule_end_time_tv.setText("结束时间：" + endTime);

            schedule_address_tv.setText(scheduleBean.getAddress());
        }
    }
}
