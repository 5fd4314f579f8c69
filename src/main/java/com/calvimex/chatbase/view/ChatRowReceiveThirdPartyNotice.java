/*
 * Notice row built on ChatRowPrivateTask, so it binds its data exactly as that class does. Only
 * the layout differs: it inflates the receive third-party-notice layout.
 */
package com.calvimex.chatbase.view;

import android.content.Context;
import android.util.AttributeSet;

import com.calvimex.chatbase.R;

public class ChatRowReceiveThirdPartyNotice extends ChatRowPrivateTask {
    public ChatRowReceiveThirdPartyNotice(Context context) {
        super(context);
    }

    public ChatRowReceiveThirdPartyNotice(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public int getLayoutId() {
        return R.layout.chat_row_layout_receive_third_party_notice;
    }
}
