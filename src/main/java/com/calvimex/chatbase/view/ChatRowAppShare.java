/*
 * Shows an app-share message in a chat row: the logo, app name and description come from the
 * AppShareBean of the bound ChatInfoObj, shown in the sent-app-share layout.
 */
package com.calvimex.chatbase.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvimex.appbase.imageloader.ImageLoadBuilder;
import com.calvimex.appbase.imageloader.ImageLoaderUtil;
import com.calvimex.chatbase.R;
import com.calvimex.chatbase.bean.AppShareBean;

/**
 * 聊天app分享消息
 */
public class ChatRowAppShare extends BaseChatRow {

    private ImageView app_logo_iv;
    private TextView app_name_tv;
    private TextView app_intro_tv;

    /**
     * Only the two-argument constructor inflates the layout and runs initView. With this one, the
     * view fields stay null.
     */
    public ChatRowAppShare(Context context) {
        super(context);
    }

    public ChatRowAppShare(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.chat_row_layout_sent_app_share;
    }

    @Override
    protected void initView() {
        // Runs during the base constructor, so these three fields must have no initializers.
        // Otherwise Java would reset them to null after the base constructor returns.
        app_logo_iv = (ImageView) findViewById(R.id.app_logo_iv);
        app_name_tv = (TextView) findViewById(R.id.app_name_tv);
        app_intro_tv = (TextView) findViewById(R.id.app_intro_tv);
    }

    @Override
    protected void showViewData() {
        AppShareBean appShareBean = mChatInfoObj.getAppShareBean();
        // A null bean leaves the three views unchanged, so a reused row keeps showing the previous
        // share.
        if (appShareBean != null) {
            ImageLoadBuilder builder = new ImageLoadBuilder();
            builder.context = getContext();
            builder.imgView = app_logo_iv;
            builder.loadObj = appShareBean.getLogo();
            // The logo is loaded with rounded corners, using the builder's context, target view
            // and loadObj.
            ImageLoaderUtil.getInstance().loadCorners(builder);
            app_name_tv.setText(appShareBean.getAppName());
            app_intro_tv.setText(appShareBean.getContent());
        }
    }


}
