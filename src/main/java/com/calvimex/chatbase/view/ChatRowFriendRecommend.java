/*
 * Shows a recommended friend as a rounded avatar and a nickname.
 */
package com.calvimex.chatbase.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvimex.appbase.imageloader.ImageLoadBuilder;
import com.calvimex.appbase.imageloader.ImageLoaderUtil;
import com.calvimex.chatbase.R;
import com.calvimex.chatbase.bean.FriendRecommendBean;

public class ChatRowFriendRecommend extends BaseChatRow {

    public ImageView friend_avatar_iv;
    public TextView friend_name_tv;

    public ChatRowFriendRecommend(Context context) {
        super(context);
    }

    public ChatRowFriendRecommend(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    public void initView() {
        friend_avatar_iv = findViewById(R.id.friend_avatar_iv);
        friend_name_tv = findViewById(R.id.friend_name_tv);
    }

    @Override
    public void showViewData() {
        FriendRecommendBean friendRecommendBean = mChatInfoObj.getFriendRecommendBean();
        // Without a bean the avatar and name are left as they were.
        if (friendRecommendBean != null) {
            // A new builder per bind carries context, target view and avatar source to the
            // rounded-corner load; unlike ChatRowImage no fixed size is set.
            ImageLoadBuilder builder = new ImageLoadBuilder();
            builder.context = getContext();
            builder.imgView = friend_avatar_iv;
            builder.loadObj = friendRecommendBean.getFriendAvatar();
            ImageLoaderUtil.getInstance().loadCorners(builder);
            friend_name_tv.setText(friendRecommendBean.getFriendNickname());
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.chat_row_layout_sent_friend_recommend;
    }
}
