/*
 * Link-share row that changes nothing but the layout: all binding comes from ChatRowLinkShare,
 * while getLayoutId supplies the receive link-share layout.
 */
package com.calvimex.chatbase.view;

import android.content.Context;
import android.util.AttributeSet;

import com.calvimex.chatbase.R;

public class ChatRowReceiveLinkShare extends ChatRowLinkShare {
    public ChatRowReceiveLinkShare(Context context) {
        super(context);
    }

    public ChatRowReceiveLinkShare(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public int getLayoutId() {
        return R.layout.chat_row_layout_receive_link_share;
    }
}
