/*
 * Shows the clock time of an attendance message in a single text view.
 */
package com.calvimex.chatbase.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import com.calvimex.chatbase.R;
import com.calvimex.chatbase.bean.MsgAttendanceBean;

public class ChatRowAttendance extends BaseChatRow {

    public TextView attendance_time_tv;

    public ChatRowAttendance(Context context) {
        super(context);
    }

    public ChatRowAttendance(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    public void initView() {
        attendance_time_tv = findViewById(R.id.attendance_time_tv);
    }

    @Override
    public void showViewData() {
        // A missing bean or an empty clock time leaves the text view unchanged, so it keeps
        // whatever it already shows.
        MsgAttendanceBean msgAttendanceBean = mChatInfoObj.getMsgAttendanceBean();
        if (msgAttendanceBean != null) {
            if (!TextUtils.isEmpty(msgAttendanceBean.getClockTime())) {
                attendance_time_tv.setText(msgAttendanceBean.getClockTime());
            }
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.chat_row_layout_attendance;
    }
}
