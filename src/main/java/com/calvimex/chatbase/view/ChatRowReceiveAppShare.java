/*
 * Reuses all of ChatRowAppShare's behaviour and overrides only getLayoutId, which returns the
 * receive-side app-share layout instead.
 */
package com.calvimex.chatbase.view;

import android.content.Context;
import android.util.AttributeSet;

import com.calvimex.chatbase.R;

public class ChatRowReceiveAppShare extends ChatRowAppShare{

    public ChatRowReceiveAppShare(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChatRowReceiveAppShare(Context context) {
        super(context);
    }

    @Override
    public int getLayoutId() {
        return R.layout.chat_row_layout_receive_app_share;
    }
}
