/*
 * Video message row that keeps ChatRowVideo's sizing and thumbnail loading. It inflates the
 * receive-video layout, and its loadFilePath returns the FileInfoBean's file URL, which
 * ChatRowVideo then loads as the thumbnail.
 */
package com.calvimex.chatbase.view;

import android.content.Context;
import android.util.AttributeSet;

import com.calvimex.chatbase.R;
import com.calvimex.chatbase.bean.FileInfoBean;

public class ChatRowReceiveVideo extends ChatRowVideo {
    public ChatRowReceiveVideo(Context context) {
        super(context);
    }

    public ChatRowReceiveVideo(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public int getLayoutId() {
        return R.layout.chat_row_layout_receive_video;
    }

    @Override
    public String loadFilePath(FileInfoBean fileInfoBean) {
        return fileInfoBean.getFileUrl();
    }
}
