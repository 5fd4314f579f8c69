/*
 * Chat row for a shared work group. initView caches the logo ImageView and the name TextView, and
 * showViewData fills them from the message's GroupShareBean.
 */
package com.calvimex.chatbase.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvimex.appbase.imageloader.ImageLoadBuilder;
import com.calvimex.appbase.imageloader.ImageLoaderUtil;
import com.calvimex.chatbase.R;
import com.calvimex.chatbase.bean.GroupShareBean;

public class ChatRowWorkGroupShare extends BaseChatRow {
    public ImageView work_group_logo_iv;
    public TextView work_group_name_tv;

    public ChatRowWorkGroupShare(Context context) {
        super(context);
    }

    public ChatRowWorkGroupShare(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public int getLayoutId() {
        return R.layout.chat_row_layout_sent_work_group_share;
    }

    @Override
    public void initView() {
        work_group_logo_iv = findViewById(R.id.work_group_logo_iv);
        work_group_name_tv = findViewById(R.id.work_group_name_tv);
    }

    @Override
    public void showViewData() {
        GroupShareBean groupShareBean = mChatInfoObj.getGroupShareBean();
        // When there is no GroupShareBean, nothing is set and the views keep their current
        // content.
        if (null != groupShareBean) {
            // The avatar is loaded with rounded corners. Unlike the video thumbnail, no override
            // size is passed, so the loader works with the ImageView as laid out.
            ImageLoadBuilder imageLoadBuilder = new ImageLoadBuilder();
            imageLoadBuilder.context = getContext();
            imageLoadBuilder.imgView = work_group_logo_iv;
            imageLoadBuilder.loadObj = groupShareBean.getAvatar();
            ImageLoaderUtil.getInstance().loadCorners(imageLoadBuilder);
            // The label shows the bean's company name, not a separate group name field.
            work_group_name_tv.setText(groupShareBean.getCompanyName());
        }
    }
}
