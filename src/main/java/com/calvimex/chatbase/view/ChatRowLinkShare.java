/*
 * Renders a shared link as a rounded preview image with a title and content text.
 */
package com.calvimex.chatbase.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvimex.appbase.imageloader.ImageLoadBuilder;
import com.calvimex.appbase.imageloader.ImageLoaderUtil;
import com.calvimex.chatbase.R;
import com.calvimex.chatbase.bean.LinkShareBean;

public class ChatRowLinkShare extends BaseChatRow {

    public ImageView link_picture_iv;
    public TextView link_title_tv;
    public TextView link_content_tv;

    public ChatRowLinkShare(Context context) {
        super(context);
    }

    public ChatRowLinkShare(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    public void initView() {
        link_picture_iv = findViewById(R.id.link_picture_iv);
        link_title_tv = findViewById(R.id.link_title_tv);
        link_content_tv = findViewById(R.id.link_content_tv);
    }

    @Override
    public void showViewData() {
        LinkShareBean linkShareBean = mChatInfoObj.getLinkShareBean();
        // Without a bean nothing is touched, so the views keep their previous image and texts.
        if (linkShareBean != null) {
            // A new builder each bind sets no size override, so the image is sized by the view's
            // layout.
            ImageLoadBuilder imageLoad = new ImageLoadBuilder();
            imageLoad.context = getContext();
            imageLoad.imgView = link_picture_iv;
            imageLoad.loadObj = linkShareBean.getImgUrl();
            ImageLoaderUtil.getInstance().loadCorners(imageLoad);
            link_title_tv.setText(linkShareBean.getTitle());
            link_content_tv.setText(linkShareBean.getContent());
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.chat_row_layout_sent_link_share;
    }

}
