/*
 * Shows a forwarded-message bundle as a title and a content preview inside a bubble whose
 * background follows the message direction.
 */
package com.calvimex.chatbase.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.calvimex.chatbase.R;
import com.calvimex.chatbase.bean.forwardMsgBean.MsgForwardBean;
import com.calvimex.chatbase.emoji.ExpressionManager;
import com.hyphenate.chat.EMMessage;

public class ChatRowForwardMsg extends BaseChatRow {

    public View msg_content_ll;
    public TextView forward_msg_title_tv;
    public TextView forward_msg_content_tv;

    public ChatRowForwardMsg(Context context) {
        super(context);
    }

    public ChatRowForwardMsg(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    public void initView() {
        forward_msg_title_tv = findViewById(R.id.forward_msg_title_tv);
        forward_msg_content_tv = findViewById(R.id.forward_msg_content_tv);
        msg_content_ll = findViewById(R.id.msg_content_ll);

    }

    @Override
    public void showViewData() {
        // Set regardless of the bean so a row without data still gets the right bubble.
        msg_content_ll.setBackgroundResource(emMessage.direct() == EMMessage.Direct.SEND ? R.drawable.shape_chat_send_bg_white : R.drawable.shape_chat_receive_bg);
        MsgForwardBean msgForwardBean = mChatInfoObj.getMsgForwardBean();
        if (msgForwardBean != null) {
            forward_msg_title_tv.setText(msgForwardBean.getTitle());
            // The content passes through ExpressionManager and is shown as spanned text instead of
            // the raw string.
            forward_msg_content_tv.setText(ExpressionManager.getInstance().getSpannedMedium(msgForwardBean.getMsgForwardContent(), getContext()));
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.chat_row_layout_sent_forward_msg;
    }
}
