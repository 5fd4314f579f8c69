package com.calvimex.cochat.model;

import android.app.DownloadManager;
import android.content.IntentFilter;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.calvimex.appbase.utils.PathUtil;
import com.calvimex.appbase.utils.PermissionUtil;
import com.calvimex.cochat.base.CBaseActivity;
import com.calvimex.cochat.db.entity.VersionDownloadRecord;
import com.calvimex.cochat.db.manager.VersionDownloadRecordManager;
import com.smartcloud.cochat.R;

/**
 * 权限获取后开始下载
 */
public class DownloadModel$1 implements PermissionUtil.PermissionListener {
    public final DownloadModel downloadModel;
    public final String downloadUrl;
    public final String fileName;
    public final Long size;
    public DownloadModel$1(DownloadModel downloadModel, String downloadUrl, String fileName, Long size) {
        this.downloadModel = downloadModel;
        this.downloadUrl = downloadUrl;
        this.fileName = fileName;
        this.size = size;
    }
    @Override
    public void onPermissionGranted(int requestCode) {
        DownloadModel downloadModelTemp = downloadModel;
        String downloadUrlTemp = downloadUrl;
        String fileNameTemp = fileName;
        Long sizeTemp = size;
        boolean isNewRecord = false;
        // 先校验是否有下载记录
        downloadModelTemp.versionDownloadRecord = VersionDownloadRecordManager.getInstance()
            .getVersionDownloadRecord(downloadUrlTemp, fileNameTemp, sizeTemp);
        if (downloadModelTemp.versionDownloadRecord != null) {
            // 走到这里说明有残留下载记录
            if (downloadModelTemp.haveCompletedDownload(
                downloadModelTemp.versionDownloadRecord.getDownloadId())) {
                return;
            }
        } else {
            isNewRecord = true;
            // 保存当前版本下载记录
            downloadModelTemp.versionDownloadRecord = new VersionDownloadRecord(downloadUrlTemp,
                size, fileNameTemp);
            // 有新版本，提示下载
            downloadModelTemp.activity.showToast(R.string.downloading);
        }
        IntentFilter intentFilter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(downloadUrlTemp));
        // 设置在什么网络情况下进行下载
        request.setAllowedNetworkTypes(
            DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
        request.setAllowedOverRoaming(true);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
        CBaseActivity activity = downloadModelTemp.activity;
        PathUtil pathUtil = PathUtil.get();
        if (TextUtils.isEmpty(pathUtil.mDownloadFile)) {
            pathUtil.mDownloadFile = pathUtil.getRootPath(activity) + "downloadFile/";
        }
        pathUtil.exitesFolder(pathUtil.mDownloadFile);
        request.setDestinationUri(Uri.fromFile(new java.io.File(pathUtil.mDownloadFile, fileNameTemp)));
        request.setVisibleInDownloadsUi(true);
        // 设置下载文件类型
        MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
        String mimeString = mimeTypeMap.getMimeTypeFromExtension(
            MimeTypeMap.getFileExtensionFromUrl(downloadUrlTemp));
        request.setMimeType(mimeString);

        downloadModelTemp.downloadId = downloadModelTemp.downloadManager.enqueue(request);
        downloadModelTemp.versionDownloadRecord.setDownloadId(downloadModelTemp.downloadId);
        if (isNewRecord) {
            VersionDownloadRecordManager.getInstance()
                .insertData(downloadModelTemp.versionDownloadRecord);
        } else {
            downloadModelTemp.versionDownloadRecord.setDownloadId(downloadModelTemp.downloadId);
            VersionDownloadRecordManager.getInstance()
                .updateData(downloadModelTemp.versionDownloadRecord);
        }
        downloadModelTemp.activity.registerReceiver(downloadModelTemp.receiver, intentFilter);
    }
}
