/*
 * Private-task row that changes nothing but the layout: all binding comes from ChatRowPrivateTask,
 * while getLayoutId supplies the receive private-task layout.
 */
package com.calvimex.chatbase.view;

import android.content.Context;
import android.util.AttributeSet;

import com.calvimex.chatbase.R;

public class ChatRowReceivePrivateTask extends ChatRowPrivateTask {
    public ChatRowReceivePrivateTask(Context context) {
        super(context);
    }

    public ChatRowReceivePrivateTask(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public int getLayoutId() {
        return R.layout.chat_row_layout_receive_private_task;
    }
}
