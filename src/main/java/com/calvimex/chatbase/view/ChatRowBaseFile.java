/*
 * Shared base for rows whose message carries a file: it picks where to load the file from,
 * restarts an unfinished upload on resend and redraws the row on the UI thread. totalLength and
 * curLength hold upload progress that subclasses read in showViewData, and sendFileProcess lets
 * them show it as text. updateRowView and isAttachActivityAlive cast the context to Activity, so
 * the row must be created with one.
 */
package com.calvimex.chatbase.view;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.calvimex.appbase.callback.CommonCallback;
import com.calvimex.chatbase.bean.FileInfoBean;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;

import java.io.File;

public abstract class ChatRowBaseFile extends BaseChatRow {

    public long totalLength;
    public long curLength;

    public CommonCallback<Boolean> reSendFileListener;


    public ChatRowBaseFile(Context context) {
        super(context);
    }

    public ChatRowBaseFile(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Prefers the local path when it is set and the file still exists; otherwise returns the
     * remote URL, which may itself be empty.
     */
    public String loadFilePath(FileInfoBean fileInfoBean) {
        String uri;
        if (TextUtils.isEmpty(fileInfoBean.getLocPath())) {
            uri = fileInfoBean.getFileUrl();
        } else {
            File file = new File(fileInfoBean.getLocPath());
            if (file.exists()) {
                uri = fileInfoBean.getLocPath();
            } else {
                uri = fileInfoBean.getFileUrl();
            }
        }
        return uri;
    }

    public abstract void sendFileProcess(long length, long totalLength);

    /**
     * Public here, so the adapter can redraw a file row while its upload runs.
     */
    @Override
    public abstract void showViewData();

    @Override
    public void resendMessage() {
        // An empty remote URL means the file never reached the server: the message is marked
        // INPROGRESS and saved, the listener is told to upload again and the status view is
        // redrawn. Messages with a URL use the base resend.
        if (TextUtils.isEmpty(mChatInfoObj.getFileInfoBean().getFileUrl())) {
            //文件没上传，未上传到服务器的，重新上传
            emMessage.setStatus(EMMessage.Status.INPROGRESS);
            EMClient.getInstance().chatManager().updateMessage(emMessage);
            if (reSendFileListener != null) {
                reSendFileListener.onNext(true);
            }
            handleStatusMessage();
        } else {
            super.resendMessage();
        }
    }

    public void setReSendFileListener(CommonCallback<Boolean> listener) {
        reSendFileListener = listener;
    }

    /**
     * Callable from any thread; the redraw is skipped once the activity is finishing or destroyed.
     */
    public void updateRowView() {
        ((Activity) getContext()).runOnUiThread(() -> {
            if (isAttachActivityAlive()) {
                handleStatusMessage();
                showViewData();
            }
        });
    }

    public final boolean isAttachActivityAlive() {
        Activity activity = (Activity) getContext();
        return !activity.isDestroyed() && !activity.isFinishing();
    }
}
