/*
 * Mutable record of one upload shared by the caller, UploadHelper and its main-thread handler. The
 * caller supplies the id, file and callback. UploadHelper fills in the key, OSS request, progress,
 * result or exceptions before posting the task to the handler.
 */
package com.calvimex.cochat.network.upload;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.ResumableUploadRequest;
import com.alibaba.sdk.android.oss.model.ResumableUploadResult;
import com.calvimex.chatbase.bean.FileInfoBean;

public class UploadTask {

    public String objectKey;

    /**
     * -1 failed, 0 succeeded (also the initial value), 1 uploading.
     */
    public int state;
    public long currentSize;
    public long totalSize;
    public ClientException clientException;
    public ServiceException serviceException;

    public String taskId;
    public FileInfoBean fileInfoBean;
    public IUploadCallback callback;
    public OSSAsyncTask ossUploadTask;
    public ResumableUploadRequest uploadRequest;
    public ResumableUploadResult uploadResult;

    public UploadTask(String taskId, FileInfoBean fileInfoBean, IUploadCallback callback) {
        this.taskId = taskId;
        this.fileInfoBean = fileInfoBean;
        this.callback = callback;
    }
}
