/*
 * Keeps all of ChatRowForwardMsg's behaviour and overrides only getLayoutId, which supplies the
 * receive-side forwarded-message layout.
 */
package com.calvimex.chatbase.view;

import android.content.Context;
import android.util.AttributeSet;

import com.calvimex.chatbase.R;

public class ChatRowReceiveForwardMsg extends ChatRowForwardMsg {


    public ChatRowReceiveForwardMsg(Context context) {
        super(context);
    }

    public ChatRowReceiveForwardMsg(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public int getLayoutId() {
        return R.layout.chat_row_layout_receive_forward_msg;
    }
}
