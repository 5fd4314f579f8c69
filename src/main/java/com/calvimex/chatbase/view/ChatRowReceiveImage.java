/*
 * Image message row that keeps ChatRowImage's behaviour except for two overrides: it inflates the
 * receive-image layout, and loadFilePath returns the FileInfoBean's file URL.
 */
package com.calvimex.chatbase.view;

import android.content.Context;
import android.util.AttributeSet;

import com.calvimex.chatbase.R;
import com.calvimex.chatbase.bean.FileInfoBean;

public class ChatRowReceiveImage extends ChatRowImage {
    public ChatRowReceiveImage(Context context) {
        super(context);
    }

    public ChatRowReceiveImage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public int getLayoutId() {
        return R.layout.chat_row_layout_receive_image;
    }

    @Override
    public String loadFilePath(FileInfoBean fileInfoBean) {
        return fileInfoBean.getFileUrl();
    }
}
