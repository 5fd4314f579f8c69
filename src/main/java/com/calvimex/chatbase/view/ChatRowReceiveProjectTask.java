/*
 * Project-task row that changes nothing but the layout: all binding comes from ChatRowProjectTask,
 * while getLayoutId supplies the receive project-task layout.
 */
package com.calvimex.chatbase.view;

import android.content.Context;
import android.util.AttributeSet;

import com.calvimex.chatbase.R;

public class ChatRowReceiveProjectTask extends ChatRowProjectTask {
    public ChatRowReceiveProjectTask(Context context) {
        super(context);
    }

    public ChatRowReceiveProjectTask(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public int getLayoutId() {
        return R.layout.chat_row_layout_receive_project_task;
    }
}
