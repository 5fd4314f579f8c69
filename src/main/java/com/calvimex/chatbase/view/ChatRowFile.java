/*
 * Draws a file message: an icon chosen by extension, the name and formatted size and, for sent
 * messages, a status text plus an upload progress bar fed by the inherited totalLength and
 * curLength. The bubble background depends on the message direction.
 */
package com.calvimex.chatbase.view;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvimex.appbase.utils.FileTypeUtils;
import com.calvimex.appbase.utils.PathUtil;
import com.calvimex.chatbase.R;
import com.calvimex.chatbase.bean.FileInfoBean;
import com.hyphenate.chat.EMMessage;

public class ChatRowFile extends ChatRowBaseFile {

    public View msg_content_ll;

    public ImageView file_type_iv;
    public TextView file_name_tv;
    public TextView file_size_tv;
    public TextView file_status_tv;

    public ChatRowFile(Context context) {
        super(context);
    }

    public ChatRowFile(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    public void initView() {
        msg_content_ll = findViewById(R.id.msg_content_ll);
        file_type_iv = findViewById(R.id.file_type_iv);
        file_name_tv = findViewById(R.id.file_name_tv);
        file_size_tv = findViewById(R.id.file_size_tv);
        file_status_tv = findViewById(R.id.file_status_tv);
    }

    @Override
    public void sendFileProcess(long length, long totalLength) {
        // Integer percent: 512 of 2048 gives 51200 / 2048 = 25. showViewData only reaches this
        // with a non-zero totalLength.
        int percent = (int) ((length * 100) / totalLength);
        String text = getContext().getResources().getString(R.string.sent_percent, percent);
        file_status_tv.setText(text);
    }

    @Override
    public void showViewData() {
        FileInfoBean fileInfoBean = mChatInfoObj.getFileInfoBean();
        if (fileInfoBean != null) {
            int fileIcon = FileTypeUtils.getFileType(FileTypeUtils.getExtension(fileInfoBean.getFileName())).icon;
            file_type_iv.setImageResource(fileIcon);
            file_name_tv.setText(fileInfoBean.getFileName());
            file_size_tv.setText(PathUtil.getFormatSize(fileInfoBean.getFileLength()));
        }

        /**
         * 设置文件发送状态
         */
        if (emMessage.direct() == EMMessage.Direct.SEND) {
            emMessage.status().name();
            // Any status other than SUCCESS or FAIL shows "..." while the file is still sending.
            switch (emMessage.status()) {
                case SUCCESS:
                    file_status_tv.setText(R.string.sent);
                    break;
                case FAIL:
                    file_status_tv.setText(R.string.send_err);
                    file_status_tv.invalidate();
                    break;
                default:
                    file_status_tv.setText("...");
                    break;
            }
            if (chat_list_send_state_pb != null) {
                // The bar hides when no total is known or when a non-zero current length has
                // reached the total, e.g. 2048 of 2048. Otherwise, unless the message already
                // succeeded, it shows curLength out of totalLength, both narrowed to int, and the
                // percent text replaces the status text set above.
                if (totalLength == 0 || curLength != 0 && curLength == totalLength) {
                    chat_list_send_state_pb.setProgress(0);
                    chat_list_send_state_pb.setVisibility(View.GONE);
                } else {
                    if (emMessage.status() != EMMessage.Status.SUCCESS) {
                        chat_list_send_state_pb.setMax((int) totalLength);
                        chat_list_send_state_pb.setProgress((int) curLength);
                        sendFileProcess(curLength, totalLength);
                        chat_list_send_state_pb.setVisibility(View.VISIBLE);
                    }
                }
            }
        }

        // Sent and received bubbles use different drawables, set on every bind.
        msg_content_ll.setBackground(ContextCompat.getDrawable(getContext(), emMessage.direct() == EMMessage.Direct.SEND ? R.drawable.shape_chat_send_bg_white : R.drawable.shape_chat_receive_bg));
    }

    @Override
    public int getLayoutId() {
        return R.layout.chat_row_layout_sent_file;
    }
}
