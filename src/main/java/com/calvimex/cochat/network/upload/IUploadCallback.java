package com.calvimex.cochat.network.upload;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.model.ResumableUploadRequest;
import com.alibaba.sdk.android.oss.model.ResumableUploadResult;

/**
 * 文件上传回调
 */
public interface IUploadCallback {

    /**
     * 上传成功
     *
     * @param request 上传发起的请求
     * @param result 上传中返回的结果
     */
    void onSuccess(ResumableUploadRequest request, ResumableUploadResult result);

    /**
     * 上传失败
     *
     * @param request 上传发起的请求
     * @param clientExcep 客户端异常
     * @param serviceExcep 服务端异常
     */
    void onFail(ResumableUploadRequest request, ClientException clientExcep, ServiceException serviceExcep);

    /**
     * 上传进度
     *
     * @param request 上传发起的请求
     * @param currentSize 当前上传的大小
     * @param totalSize 总共的大小
     */
    void onProgress(ResumableUploadRequest request, long currentSize, long totalSize);

}
