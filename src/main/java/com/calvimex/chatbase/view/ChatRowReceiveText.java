/*
 * Text row that reuses ChatRowText's binding as is, but returns the receive-text layout instead of
 * the sent-text layout that ChatRowText inflates.
 */
package com.calvimex.chatbase.view;

import android.content.Context;
import android.util.AttributeSet;

import com.calvimex.chatbase.R;

public class ChatRowReceiveText extends ChatRowText {
    public ChatRowReceiveText(Context context) {
        super(context);
    }

    public ChatRowReceiveText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public int getLayoutId() {
        return R.layout.chat_row_layout_receive_text;
    }
}
