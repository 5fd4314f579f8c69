/*
 * Keeps all of ChatRowFolder's behaviour and overrides only getLayoutId, which supplies the
 * receive-side folder layout.
 */
package com.calvimex.chatbase.view;

import android.content.Context;
import android.util.AttributeSet;

import com.calvimex.chatbase.R;

/**
 * 接收文件夹的类型
 */

public class ChatRowReceiveFolder extends ChatRowFolder {

    public ChatRowReceiveFolder(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChatRowReceiveFolder(Context context) {
        super(context);
    }

    @Override
    public int getLayoutId() {
        return R.layout.chat_row_layout_receive_folder;
    }
}
