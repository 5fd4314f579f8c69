/*
 * Location row that changes nothing but the layout: all binding comes from ChatRowLocation, while
 * getLayoutId supplies the receive-location layout.
 */
package com.calvimex.chatbase.view;

import android.content.Context;
import android.util.AttributeSet;

import com.calvimex.chatbase.R;

public class ChatRowReceiveLocation extends ChatRowLocation {
    public ChatRowReceiveLocation(Context context) {
        super(context);
    }

    public ChatRowReceiveLocation(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public int getLayoutId() {
        return R.layout.chat_row_layout_receive_location;
    }
}
