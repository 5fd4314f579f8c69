/*
 * Uploads files to and deletes them from one OSS bucket through a static OSSClient, which signs
 * requests with STS tokens fetched from the current member's domain. Callers build an UploadTask
 * and pass it to an upload method, which picks an object key and starts a resumable upload. SDK
 * callbacks write progress, the result or the exceptions into the task. They then post a message
 * whose what code (-1 fail, 0 success, 1 progress, 2 start) UploadHandler turns into an
 * IUploadCallback call on the main thread. Tasks sent through uploadFile(UploadTask) stay in tasks
 * until they succeed, so a failed one can be resumed by passing it again.
 */
package com.calvimex.cochat.network.upload;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import com.calvimex.cochat.util.ResourcesFlusher;
import android.text.TextUtils;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSAuthCredentialsProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.model.DeleteObjectRequest;
import com.alibaba.sdk.android.oss.model.DeleteObjectResult;
import com.alibaba.sdk.android.oss.model.OSSRequest;
import com.alibaba.sdk.android.oss.model.OSSResult;
import com.alibaba.sdk.android.oss.model.ResumableUploadRequest;
import com.alibaba.sdk.android.oss.model.ResumableUploadResult;
import com.calvimex.appbase.IApplication;
import com.calvimex.appbase.utils.FileTypeUtils;
import com.calvimex.appbase.utils.PathUtil;
import com.calvimex.appbase.utils.TimeUtils;
import com.calvimex.chatbase.bean.FileInfoBean;
import com.calvimex.cochat.db.manager.MemberManager;

import java.security.InvalidParameterException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class UploadHelper {

    /**
     * Set only by initOSS, which the singleton's constructor runs. It stays null if building the
     * client throws on that first call, because the exception is caught there.
     */
    public static OSSClient client;

    /**
     * Holds tasks started through uploadFile(UploadTask), keyed by taskId. An entry is removed
     * only on success, so failed tasks remain available for resuming. The map is synchronized
     * because the SDK's completion callbacks remove entries and need not run on the caller's
     * thread.
     */
    public Map<String, UploadTask> tasks = Collections.synchronizedMap(new HashMap<>());
    public UploadHandler uploadHandler;

    /**
     * Appends sts/auth directly to the configured domain with no separator, so the domain must
     * already end in a slash. With no current config it returns an empty string. initOSS reads
     * this once, so the URL is fixed when the client is built.
     */
    public static String getAuthUrl() {
        return MemberManager.INSTANCE.getCurrentConfig() != null ? MemberManager.INSTANCE.getCurrentConfig().getDomain() + "sts/auth" : "";
    }

    /**
     * The JVM creates INSTANCE, and so runs initOSS, on the first access to SingletonHolder, which
     * happens only through this call.
     */
    public static UploadHelper getInstance() {
        return UploadHelper.SingletonHolder.INSTANCE;
    }

    private UploadHelper() {
        // 初始化Client
        initOSS();
        // The handler is bound to the main looper, so every IUploadCallback call runs on the UI
        // thread, whichever thread posted the message.
        uploadHandler = new UploadHandler();
    }

    /**
     * 删除图库文件
     */
    public void deleteFile(String fileName, OSSCompletedCallback<DeleteObjectRequest, DeleteObjectResult> callback) {
        // Uses the same bucket as the uploads, and fileName must be the full object key, such as
        // one built by uploadFile. The result goes straight from the SDK to callback, not through
        // UploadHandler.
        DeleteObjectRequest deleteObjectRequest = new DeleteObjectRequest("chattb", fileName);
        client.asyncDeleteObject(deleteObjectRequest, callback);
    }

    /**
     * 初始化OSS
     */
    public void initOSS() {
        // Any exception while building the provider or client is caught and ignored, which leaves
        // client at its previous value.
        try {
            // STS鉴权服务地址
            String stsServer = getAuthUrl();

            //OSS鉴权类
            OSSCredentialProvider credentialProvider = new OSSAuthCredentialsProvider(stsServer);
            //为解析STS服务鉴权类匹配对应Decoder
            ((OSSAuthCredentialsProvider) credentialProvider).setDecoder(new UploadCredentialDecoder());

            //设置
            ClientConfiguration conf = new ClientConfiguration();
            conf.setHttpDnsEnable(true);
            // Connection and socket timeouts are in milliseconds, so 15 seconds each, and the SDK
            // runs at most 10 requests at once.
            conf.setConnectionTimeout(15000);
            conf.setSocketTimeout(15000);
            conf.setMaxConcurrentRequest(10);
            // With no SDK retries, a network error goes straight to onFailure. The task stays in
            // tasks, so any retry is up to the caller passing it again.
            conf.setMaxErrorRetry(0);
            // The endpoint can be replaced through the cochat.oss.endpoint system property;
            // otherwise the built-in regional endpoint is used.
            client = new OSSClient(IApplication.application, System.getProperty("cochat.oss.endpoint", "https://oss-cn-shenzhen.aliyuncs.com/"), credentialProvider, conf);
        } catch (Exception e) {
        }
    }

    /**
     * Names the object approve/attachment/<md5>.<extension>, hashing the file name plus the
     * current millis so that repeated uploads of one file get different keys. The task is not put
     * in tasks, so uploadFile(UploadTask) treats it as new.
     */
    public void uploadApproveAttachmentFile(UploadTask task) {
        FileInfoBean fileInfoBean = task.fileInfoBean;
        //MD5求码
        String fileName = ResourcesFlusher.MD5(fileInfoBean.getFileName() + System.currentTimeMillis());
        fileName = fileName + "." + FileTypeUtils.getExtension(fileInfoBean.getFileName());

        uploadFile(fileInfoBean.getLocPath(), "approve/attachment/" + fileName, task);
    }

    /**
     * Stores objectKey on the task and starts a resumable upload whose checkpoint records go in
     * the app's temp file path. It forwards each SDK event to UploadHandler. Only callers that
     * have put the task in tasks can resume it later.
     */
    public final void uploadFile(String filePath, String objectKey, UploadTask task) {
        task.objectKey = objectKey;

        ResumableUploadRequest request = new ResumableUploadRequest("chattb",
                objectKey, filePath, PathUtil.get().getTempFilePath(IApplication.application));
        // Keeps the server-side multipart upload when the upload is cancelled, so a later request
        // with the same record directory can continue from the parts already sent.
        request.setDeleteUploadOnCancelling(false);
        // Runs on SDK threads for each chunk and overwrites the task's size fields. A queued
        // progress message may therefore show newer numbers by the time it is handled. It also
        // stores the request, so a task that later fails already holds one.
        request.setProgressCallback((uploadRequest, currentSize, totalSize) -> {
            task.state = 1;
            task.uploadRequest = request;
            task.currentSize = currentSize;
            task.totalSize = totalSize;
            uploadHandler.obtainMessage(1, task).sendToTarget();
        });
        // Posted before the upload is started, so onStart is queued ahead of every progress or
        // result message for this task.
        uploadHandler.obtainMessage(2, task).sendToTarget();
        // Keeps the returned OSSAsyncTask on the task so the caller can cancel the upload or wait
        // on it.
        task.ossUploadTask = client.asyncResumableUpload(request, new OSSCompletedCallback() {

            @Override
            public void onSuccess(OSSRequest request, OSSResult result) {
                ResumableUploadRequest uploadRequest = (ResumableUploadRequest) request;
                ResumableUploadResult uploadResult = (ResumableUploadResult) result;
                task.state = 0;
                task.uploadRequest = uploadRequest;
                task.uploadResult = uploadResult;
                uploadHandler.obtainMessage(0, task).sendToTarget();
                // Success removes the task from tasks. Failure does not, which is what lets
                // uploadFile(UploadTask) find and resume it.
                tasks.remove(task.taskId);
            }

            @Override
            public void onFailure(OSSRequest request, ClientException clientExcepion, ServiceException serviceException) {
                ResumableUploadRequest uploadRequest = (ResumableUploadRequest) request;
                task.state = -1;
                task.uploadRequest = uploadRequest;
                task.clientException = clientExcepion;
                task.serviceException = serviceException;
                uploadHandler.obtainMessage(-1, task).sendToTarget();
            }
        });
    }

    /**
     * 上传文件至OSS
     */
    public void uploadFile(UploadTask task) {
        String taskId = task.taskId;
        UploadTask cacheTask = tasks.get(taskId);
        // A known task that is not reporting progress (state other than 1) is resumed by
        // resubmitting its stored ResumableUploadRequest. Results go to the cached task's
        // callback, which may be a different object from the argument with the same taskId. This
        // path posts no start message.
        if (cacheTask != null && cacheTask.state != 1) {
            client.asyncResumableUpload(cacheTask.uploadRequest, new OSSCompletedCallback() {
                @Override
                public void onSuccess(OSSRequest request, OSSResult result) {
                    ResumableUploadRequest uploadRequest = (ResumableUploadRequest) request;
                    ResumableUploadResult uploadResult = (ResumableUploadResult) result;
                    cacheTask.state = 0;
                    cacheTask.uploadRequest = uploadRequest;
                    cacheTask.uploadResult = uploadResult;
                    uploadHandler.obtainMessage(0, cacheTask).sendToTarget();
                    tasks.remove(cacheTask.taskId);
                }

                @Override
                public void onFailure(OSSRequest request, ClientException clientExcepion, ServiceException serviceException) {
                    ResumableUploadRequest uploadRequest = (ResumableUploadRequest) request;
                    cacheTask.state = -1;
                    cacheTask.uploadRequest = uploadRequest;
                    cacheTask.clientException = clientExcepion;
                    cacheTask.serviceException = serviceException;
                    uploadHandler.obtainMessage(-1, cacheTask).sendToTarget();
                }
            });
        } else {

            /**定义上传控件资源**/
            FileInfoBean fileInfoBean = task.fileInfoBean;

            /**定义OSS对象Key**/
            String objectKey = "";
            // A key already on the task, such as one set by an earlier attempt, is reused so a
            // retry writes the same object.
            if (!TextUtils.isEmpty(task.objectKey)) {
                objectKey = task.objectKey;
            } else {
                StringBuilder ossPath = new StringBuilder();
                long fileUploadTime = System.currentTimeMillis();
                // Example: showType 1 uploaded at time t gives
                // strong/image/<getOnlyYYMMDD(t)>/<md5(uid + t)>.<extension>. Type 0 uses
                // strong/file and type 2 uses temp/file. Any other value throws before the task is
                // stored.
                switch (fileInfoBean.getShowType()) {
                    case 0:
                        ossPath.append("strong").append("/file/").append(TimeUtils.getOnlyYYMMDD(fileUploadTime));
                        break;
                    case 1:
                        ossPath.append("strong").append("/image/").append(TimeUtils.getOnlyYYMMDD(fileUploadTime));
                        break;
                    case 2:
                        ossPath.append("temp").append("/file/").append(TimeUtils.getOnlyYYMMDD(fileUploadTime));
                        break;
                    default:
                        throw new InvalidParameterException("invalid fileType, please specify clearly showType.");
                }
                //MD5求码
                String fileName = ResourcesFlusher.MD5("" + MemberManager.INSTANCE.getCurrentLoginMember().getUid() + fileUploadTime);

                objectKey = ossPath.append("/").append(fileName).append(".").append(FileTypeUtils.getExtension(fileInfoBean.getFileName())).toString();
            }

            // Registered before the upload starts, so the success callback's remove finds it and a
            // failed task can be looked up again by taskId.
            tasks.put(task.taskId, task);
            uploadFile(fileInfoBean.getLocPath(), objectKey, task);
        }
    }

    /**
     * Same naming as uploadApproveAttachmentFile but under notice/. The task is not kept in tasks
     * either.
     */
    public void uploadNoticeFile(UploadTask task) {
        FileInfoBean fileInfoBean = task.fileInfoBean;
        //MD5求码
        String fileName = ResourcesFlusher.MD5(fileInfoBean.getFileName() + System.currentTimeMillis());
        fileName = fileName + "." + FileTypeUtils.getExtension(fileInfoBean.getFileName());

        uploadFile(fileInfoBean.getLocPath(), "notice/" + fileName, task);
    }

    public static class UploadHandler extends Handler {

        public UploadHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            UploadTask task = (UploadTask) msg.obj;
            // A message without a task is ignored, and task.callback must be set for every other
            // case.
            if (task == null) return;
            // The codes match the state values that uploadFile's callbacks set. Code 2 reaches
            // only callbacks that implement IUploadAllStatusCallback; for any other callback the
            // start event is dropped.
            switch (msg.what) {
                case -1:
                    task.callback.onFail(task.uploadRequest, task.clientException, task.serviceException);
                    break;
                case 0:
                    task.callback.onSuccess(task.uploadRequest, task.uploadResult);
                    break;
                case 1:
                    task.callback.onProgress(task.uploadRequest, task.currentSize, task.totalSize);
                    break;
                case 2:
                    if (task.callback instanceof IUploadAllStatusCallback) {
                        ((IUploadAllStatusCallback) task.callback).onStart(task);
                    }
                    break;
            }
        }
    }

    public static class SingletonHolder {
        public static final UploadHelper INSTANCE = new UploadHelper();
    }
}
