/*
 * Keeps all of ChatRowFriendRecommend's behaviour and overrides only getLayoutId, which supplies
 * the receive-side friend recommendation layout.
 */
package com.calvimex.chatbase.view;

import android.content.Context;
import android.util.AttributeSet;

import com.calvimex.chatbase.R;

public class ChatRowReceiveFriendRecommend extends ChatRowFriendRecommend {

    public ChatRowReceiveFriendRecommend(Context context) {
        super(context);
    }

    public ChatRowReceiveFriendRecommend(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public int getLayoutId() {
        return R.layout.chat_row_layout_receive_friend_recommend;
    }


}
