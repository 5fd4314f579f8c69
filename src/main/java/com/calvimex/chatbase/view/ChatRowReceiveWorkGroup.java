/*
 * Work-group share row that keeps ChatRowWorkGroupShare's avatar and company-name binding, but
 * inflates the receive layout in place of the sent one.
 */
package com.calvimex.chatbase.view;

import android.content.Context;
import android.util.AttributeSet;

import com.calvimex.chatbase.R;

public class ChatRowReceiveWorkGroup extends ChatRowWorkGroupShare {
    public ChatRowReceiveWorkGroup(Context context) {
        super(context);
    }

    public ChatRowReceiveWorkGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public int getLayoutId() {
        return R.layout.chat_row_layout_receive_work_group_share;
    }
}
