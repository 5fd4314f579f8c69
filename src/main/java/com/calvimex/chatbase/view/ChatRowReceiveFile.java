/*
 * Extends the file row for received files by tracking each file's download through a shared
 * download manager and writing its state into the status text. Each bind drops the listener from
 * the previously tracked task, looks up the task by URL and file name, and either marks it
 * downloaded or shows saved progress and attaches this row's single lazily built listener.
 * Detaching from the window removes that listener again.
 */
package com.calvimex.chatbase.view;

import android.content.Context;
import android.util.AttributeSet;

import com.calvimex.chatbase.DownloadFileManager;
import com.calvimex.chatbase.R;
import com.calvimex.chatbase.bean.FileInfoBean;
import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.StatusUtil;
import com.liulishuo.okdownload.core.breakpoint.BreakpointInfo;
import com.liulishuo.okdownload.core.cause.ResumeFailedCause;
import com.liulishuo.okdownload.core.listener.DownloadListener3;

/**
 *
 * 接收的文件类型
 */

public class ChatRowReceiveFile extends ChatRowFile {

    /**
     * Last task looked up for this row; it is kept so the next bind or a detach can remove the
     * listener from it.
     */
    public DownloadTask task;
    /**
     * Created once by getDownloadListener and reused for every task this row tracks.
     */
    public DownloadListener3 downloadListener;

    public ChatRowReceiveFile(Context context) {
        super(context);
    }

    public ChatRowReceiveFile(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public int getLayoutId() {
        return R.layout.chat_row_layout_receive_file;
    }

    @Override
    public String loadFilePath(FileInfoBean fileInfo) {
        // A received file's path is its remote URL.
        return fileInfo.getFileUrl();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        DownloadFileManager.SingletonHolder.INSTANCE.removeTaskUnifiedListener(task,downloadListener);
    }

    @Override
    public void showViewData() {
        super.showViewData();
        FileInfoBean fileInfo = mChatInfoObj.getFileInfoBean();
        if (fileInfo != null) {
            setFileDownloadStatus(fileInfo);
        }
    }

    private void setFileDownloadStatus(FileInfoBean fileInfo) {
        // Without this step, a row bound to a new message would keep getting callbacks for the old
        // task.
        if (task != null && downloadListener != null) {
            DownloadFileManager.SingletonHolder.INSTANCE.removeTaskUnifiedListener(task, downloadListener);
        }
        task = DownloadFileManager.SingletonHolder.INSTANCE.getDownloadTask(fileInfo.getFileUrl(),fileInfo.getFileName());
        if (task != null) {
            StatusUtil.Status status = StatusUtil.getStatus(task);
            // A finished task gets the downloaded label, and no listener is attached.
            if (status == StatusUtil.Status.COMPLETED) {
                file_status_tv.setText(R.string.have_downloaded);
            } else {
                // Breakpoint info holds the bytes saved so far, so a partly downloaded file can
                // show its percentage.
                BreakpointInfo info = StatusUtil.getCurrentInfo(task);
                if(info!=null){
                    long totalOffset = info.getTotalOffset();
                    long totalLength = info.getTotalLength();
                    calcProgressToView(totalOffset, totalLength);
                }

                // Attached for every unfinished task, so progress, completion, cancel and error
                // callbacks update this row's status text.
                DownloadFileManager.SingletonHolder.INSTANCE.attachListener(task, getDownloadListener());
                switch (status) {
                    //已暂停
                    case IDLE: {
                        file_status_tv.setText(R.string.paused);
                        break;
                    }
                    //下载过--下载中
                    case RUNNING: {
                        file_status_tv.setText(R.string.downloading);
                        break;
                    }
                    // Every status other than IDLE and RUNNING is shown as not downloaded.
                    default:
                        //未下载过
                        file_status_tv.setText(R.string.not_download);
                        break;
                }
            }
        }
    }

    public final void calcProgressToView(long offset, long totalLength) {
        // A zero or unknown length would make the division below fail, so the text is left as it
        // is.
        if (totalLength <= 0) {
            return;
        }
        // The offset is multiplied before dividing, in long arithmetic, and the result is
        // truncated: 1,536 of 2,048 bytes gives 75, and 2,047 of 2,048 gives 99 rather than 100.
        final int percent = (int) (offset * 100L / totalLength);
        String progressStr = getContext().getResources().getString(R.string.downloading_percent, percent);
        file_status_tv.setText(progressStr);
    }

    /**
     * Only the progress, completed, canceled and error callbacks change the row; the other
     * callbacks are left empty.
     */
    public DownloadListener3 getDownloadListener(){
        if(downloadListener!=null){
            return downloadListener;
        }
        downloadListener= new DownloadListener3() {
            @Override
            public void started(DownloadTask task) {

            }

            @Override
            public void completed(DownloadTask task) {
                file_status_tv.setText(R.string.have_downloaded);
            }

            @Override
            public void canceled(DownloadTask task) {
                file_status_tv.setText(R.string.paused);
            }

            @Override
            public void error(DownloadTask task, Exception e) {
                file_status_tv.setText(R.string.download_err);
            }

            @Override
            public void warn(DownloadTask task) {

            }

            @Override
            public void retry(final DownloadTask task,
                              final ResumeFailedCause cause) {
            }

            @Override
            public void connected(DownloadTask task, int blockCount,
                                  long currentOffset, long totalLength) {

            }

            @Override
            public void progress(DownloadTask task, long currentOffset, long totalLength) {
                calcProgressToView(currentOffset, totalLength);
            }
        };
        return downloadListener;
    }
}
