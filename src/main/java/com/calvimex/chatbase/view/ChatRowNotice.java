/*
 * Fills a notice row with the title, content and cover image from the message's notice bean; when
 * there is no bean, every view is left as it was.
 */
package com.calvimex.chatbase.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvimex.appbase.imageloader.ImageLoaderUtil;
import com.calvimex.chatbase.R;
import com.calvimex.chatbase.bean.AppNoticeBean;

public class ChatRowNotice extends BaseChatRow {
    public TextView notice_title_tv;
    public TextView notice_content_tv;
    public ImageView notice_avatar_iv;

    public ChatRowNotice(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChatRowNotice(Context context) {
        super(context);
    }

    @Override
    public int getLayoutId() {
        return R.layout.chat_row_layout_notice;
    }

    @Override
    public void initView() {
        notice_title_tv = (TextView) findViewById(R.id.notice_title_tv);
        notice_content_tv = (TextView) findViewById(R.id.notice_content_tv);
        notice_avatar_iv = (ImageView) findViewById(R.id.notice_avatar_iv);
    }

    @Override
    public void showViewData() {
        AppNoticeBean appNoticeBean = mChatInfoObj.getAppNoticeBean();
        if (appNoticeBean != null) {
            notice_title_tv.setText(appNoticeBean.getTitle());
            notice_content_tv.setText(appNoticeBean.getContent());
            // A null or empty cover falls back to the bundled placeholder resource id. Either way
            // the loader receives a plain Object, so a String cover and an Integer resource go
            // through the same call.
            Object cover = TextUtils.isEmpty(appNoticeBean.getCover()) ? R.mipmap.ic_notice_placeholder : appNoticeBean.getCover();
            ImageLoaderUtil.getInstance().loadImageNormal(getContext(), notice_avatar_iv, cover);
        }
    }
}
