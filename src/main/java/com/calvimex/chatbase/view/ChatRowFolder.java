/*
 * Draws a shared cloud-storage entry as its name and an icon, inside a bubble whose background
 * follows the message direction.
 */
package com.calvimex.chatbase.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvimex.appbase.imageloader.ImageLoaderUtil;
import com.calvimex.appbase.utils.FileTypeUtils;
import com.calvimex.chatbase.R;
import com.calvimex.chatbase.bean.ShareCloudStorageBean;
import com.hyphenate.chat.EMMessage;

public class ChatRowFolder extends BaseChatRow {

    public View msg_content_ll;
    public TextView folder_name_tv;
    public TextView folder_desc_tv;
    public ImageView folder_icon_iv;


    public ChatRowFolder(Context context) {
        super(context);
    }

    public ChatRowFolder(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void initView() {
        msg_content_ll = findViewById(R.id.msg_content_ll);
        folder_name_tv = findViewById(R.id.folder_name_tv);
        folder_desc_tv = findViewById(R.id.folder_desc_tv);
        folder_icon_iv = findViewById(R.id.folder_icon_iv);
    }

    @Override
    public void showViewData() {
        // Set before the bean check so the bubble is right even when no storage bean is present.
        msg_content_ll.setBackgroundResource(emMessage.direct() == EMMessage.Direct.SEND ? R.drawable.shape_chat_send_bg_white : R.drawable.shape_chat_receive_bg);
        ShareCloudStorageBean storageBean = mChatInfoObj.getShareCloudStorageBean();
        if (storageBean != null) {
            folder_name_tv.setText(storageBean.getStorageName());
            // Storage type 1 takes its icon from the file type of the storage URL; every other
            // type shows the folder icon. Either way a resource id is handed to the image loader.
            Integer loadObj = storageBean.getStorageType() == 1 ? FileTypeUtils.getFileTypeIconWith(storageBean.getStorageUrl()) : R.mipmap.chat_file_dir;
            ImageLoaderUtil.getInstance().loadImageNormal(getContext(), folder_icon_iv, loadObj);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.chat_row_layout_sent_folder;
    }


}
