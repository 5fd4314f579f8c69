package com.calvimex.chatbase.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.calvimex.chatbase.R;
import com.hyphenate.chat.EMTextMessageBody;

/**
 * Chat row that shows the text of a notice message.
 */
public class ChatRowNoticeMsg extends BaseChatRow {
    public TextView tv_notice_content;

    public ChatRowNoticeMsg(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChatRowNoticeMsg(Context context) {
        super(context);
    }

    @Override
    public int getLayoutId() {
        return R.layout.chat_row_notice_msg;
    }

    @Override
    public void initView() {
        tv_notice_content = (TextView) findViewById(R.id.tv_notice_content);
    }

    @Override
    public void showViewData() {
        // If the body is not a text body, the cast throws and the text view is hidden instead.
        // A text body sets it visible again.
        try {
            tv_notice_content.setText(((EMTextMessageBody) emMessage.getBody()).getMessage());
            tv_notice_content.setVisibility(VISIBLE);
        } catch (Exception e) {
            tv_notice_content.setVisibility(GONE);
        }

    }
}
