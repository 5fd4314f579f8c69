/*
 * Shows the tip line for a recalled message: a fixed recall string for messages sent from this
 * side, otherwise the text carried in the message's text body.
 */
package com.calvimex.chatbase.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.calvimex.chatbase.R;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;

public class ChatRowRecallMsg extends BaseChatRow {

    public TextView chat_list_recall_msg_tv;

    public ChatRowRecallMsg(Context context) {
        super(context);
    }

    public ChatRowRecallMsg(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public int getLayoutId() {
        return R.layout.chat_row_recall_msg_tips;
    }

    @Override
    public void initView() {
        chat_list_recall_msg_tv =  findViewById(R.id.chat_list_recall_msg_tv);
    }

    @Override
    public void showViewData() {
        if (emMessage.direct()== EMMessage. Direct.SEND){
            chat_list_recall_msg_tv.setText(R.string.recall_msg);
        } else {
            // For received recalls, the displayed text comes entirely from the message body; the
            // body is cast to a text body, so this path expects a text message.
            String nickName = ((EMTextMessageBody) emMessage.getBody()).getMessage();
            chat_list_recall_msg_tv.setText(nickName);
        }
    }
}
