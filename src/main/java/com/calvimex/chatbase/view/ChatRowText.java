/*
 * Plain-text chat row. The message text is converted into a Spanned that carries expression/emoji
 * spans, shown in one TextView, and then handed to the auto-link support in BaseAutoLinkChatRow.
 */
package com.calvimex.chatbase.view;

import android.content.Context;
import android.text.Spanned;
import android.util.AttributeSet;
import android.widget.TextView;

import com.calvimex.chatbase.R;
import com.calvimex.chatbase.emoji.ExpressionManager;

public class ChatRowText extends BaseAutoLinkChatRow {
    public TextView chat_text_content_tv;

    public ChatRowText(Context context) {
        super(context);
    }

    public ChatRowText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public int getLayoutId() {
        return R.layout.chat_row_layout_sent_text;
    }

    @Override
    public void initView() {
        chat_text_content_tv = findViewById(R.id.chat_text_content_tv);
    }

    @Override
    public void showViewData() {
        // ExpressionManager turns the raw message text into styled spans at its medium size, using
        // this view's Context.
        Spanned str = ExpressionManager.getInstance().getSpannedMedium(mChatInfoObj.getMsgText(), getContext());
        chat_text_content_tv.setText(str);
        // Link handling is attached after setText, so it works on the spanned text that has just
        // been set.
        setLinkClick(chat_text_content_tv);
    }
}
