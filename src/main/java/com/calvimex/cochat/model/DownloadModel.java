/*
 * Downloads a file through the system DownloadManager and opens it with a viewing app once it has
 * finished. download first asks for storage permission. The listener then looks for a stored
 * record with the same URL, name and size, and opens a finished earlier download if one exists.
 * Otherwise it enqueues a request, saves the returned id in the record and registers receiver.
 * receiver waits for the completion broadcast matching downloadId, unregisters itself and hands
 * over to haveCompletedDownload, which resolves the local file and fires an ACTION_VIEW intent.
 * activity and downloadManager are shared across these steps and nulled after completion, so one
 * instance serves one download.
 */
package com.calvimex.cochat.model;

import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import com.calvimex.cochat.util.ResourcesFlusher;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.calvimex.appbase.IApplication;
import com.calvimex.appbase.utils.PathUtil;
import com.calvimex.appbase.utils.PermissionUtil;
import com.calvimex.cochat.base.CBaseActivity;
import com.calvimex.cochat.db.entity.VersionDownloadRecord;
import com.calvimex.cochat.db.manager.VersionDownloadRecordManager;
import com.smartcloud.cochat.R;

import java.io.File;

/**
 * Downloadmanager下载管理器
 */

public class DownloadModel {

    public CBaseActivity activity;

    /**
     * The system id of the queued download: 0 until enqueue returns, then matched against
     * EXTRA_DOWNLOAD_ID in receiver.
     */
    public long downloadId = 0;

    public DownloadManager downloadManager;

    /**
     * Either loaded from the database or created new in the permission listener, then given the id
     * returned by enqueue.
     */
    public VersionDownloadRecord versionDownloadRecord;

    public DownloadModel(CBaseActivity activity) {
        this.activity = activity;
        this.downloadManager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
    }

    /**
     * Downloads url into the download folder as fileName once storage may be written (see
     * DownloadPermissionListener); a finished earlier download of the same file is opened instead.
     * The third argument is not read.
     */
    public void download(String url, String fileName, Object unused, Long size) {
        ResourcesFlusher.requestExternalStoragePermissions(activity, new DownloadPermissionListener(this, url, fileName, size));
    }

    /**
     * 广播监听下载完成
     */
    public BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The -1 default, and completion broadcasts for other downloads, never match a queued
            // id, so those broadcasts are ignored.
            long ID = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            if (downloadId == ID) {
                // haveCompletedDownload still needs activity and downloadManager, so both are
                // nulled only afterwards. This instance cannot enqueue another download after
                // that.
                activity.unregisterReceiver(this);
                haveCompletedDownload(downloadId);
                activity = null;
                downloadManager = null;
            }
        }
    };

    /**
     * 检查是否有下载完成的文件
     *
     * @param downloadId 系统分配的下载id
     * @return 是否有下载完成的文件
     */
    public final boolean haveCompletedDownload(long downloadId) {
        // Returns true only when the download succeeded and its file exists locally. An unknown
        // id, an unfinished or failed download, or a missing file returns false. The cursor is
        // closed on every branch.
        final DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(downloadId);
        final Cursor cursor = downloadManager.query(query);
        if (cursor.moveToFirst()) {
            int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
            if (status == DownloadManager.STATUS_SUCCESSFUL) {
                String downloadPath = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                cursor.close();
                Uri uri = Uri.parse(downloadPath);
                String scheme = uri.getScheme();
                String filePath;
                // A content URI is resolved through its _data column. A file URI gives its path
                // directly. Any other scheme leaves the path null and falls into the missing-file
                // branch.
                if ("content".equals(scheme)) {
                    // 先查询实际路径，查不到时按本应用的FileProvider解析
                    String[] projection = {"_data"};
                    Cursor pathCursor = activity.getContentResolver().query(uri, projection, null, null, null);
                    pathCursor.moveToFirst();
                    int columnIndex = pathCursor.getColumnIndex(projection[0]);
                    if (columnIndex >= 0) {
                        filePath = pathCursor.getString(columnIndex);
                    } else if (TextUtils.equals(uri.getAuthority(), ResourcesFlusher.getFileProviderName(activity))) {
                        if (TextUtils.equals(uri.getAuthority(), ResourcesFlusher.getFileProviderName(activity))) {
                            // This app's FileProvider path has the camera_photos/ segment removed,
                            // for example /camera_photos/x/a.apk becomes /x/a.apk.
                            filePath = new File(uri.getPath().replace("camera_photos/", "")).getAbsolutePath();
                        } else {
                            filePath = uri.getPath();
                        }
                    } else {
                        filePath = null;
                    }
                    pathCursor.close();
                } else if ("file".equals(scheme)) {
                    filePath = uri.getPath();
                } else {
                    filePath = null;
                }
                File downloadedFile = null;
                if (!TextUtils.isEmpty(filePath)) {
                    downloadedFile = new File(filePath);
                }
                if (downloadedFile != null && downloadedFile.exists()) {
                    // 安装应用
                    String downloadedName = downloadedFile.getName();
                    // The MIME type comes from the text after the last dot, for example app.apk
                    // gives the extension apk.
                    String mimeType = MimeTypeMap.getSingleton()
                            .getMimeTypeFromExtension(downloadedName.substring(downloadedName.lastIndexOf(".") + 1));
                    try {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                                    | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                                    | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                                    | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION);
                            intent.setDataAndType(ResourcesFlusher.getUriForFile(activity, downloadedFile), mimeType);
                        } else {
                            intent.setDataAndType(Uri.fromFile(downloadedFile), mimeType);
                        }
                        activity.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        // 没有可打开该文件的应用时忽略
                    }
                } else {
                    // The system reports success but the file is gone. All stored records and the
                    // system entry are removed so that the next call enqueues a fresh download
                    // instead of reusing this id.
                    Toast.makeText(IApplication.application, "未找到本地缓存文件，请重试下载", Toast.LENGTH_SHORT).show();
                    VersionDownloadRecordManager.getInstance().deleteDownloadRecord();
                    downloadManager.remove(downloadId);
                    return false;
                }
                return true;
            } else {
                cursor.close();
                return false;
            }
        } else {
            cursor.close();
            return false;
        }
    }

    /**
     * 权限获取后开始下载
     */
    private static final class DownloadPermissionListener implements PermissionUtil.PermissionListener {
        public final DownloadModel downloadModel;
        public final String downloadUrl;
        public final String fileName;
        public final Long size;
        public DownloadPermissionListener(DownloadModel downloadModel, String downloadUrl, String fileName, Long size) {
            this.downloadModel = downloadModel;
            this.downloadUrl = downloadUrl;
            this.fileName = fileName;
            this.size = size;
        }
        @Override
        public void onPermissionGranted(int requestCode) {
            boolean isNewRecord = false;
            // 先校验是否有下载记录
            downloadModel.versionDownloadRecord = VersionDownloadRecordManager.getInstance()
                .getVersionDownloadRecord(downloadUrl, fileName, size);
            // An existing record whose download cannot be opened (still running, failed, or its
            // file missing) falls through and is enqueued again under a new id.
            if (downloadModel.versionDownloadRecord != null) {
                // 走到这里说明有残留下载记录
                if (downloadModel.haveCompletedDownload(
                    downloadModel.versionDownloadRecord.getDownloadId())) {
                    return;
                }
            } else {
                isNewRecord = true;
                // 保存当前版本下载记录
                downloadModel.versionDownloadRecord = new VersionDownloadRecord(downloadUrl,
                    size, fileName);
                // 有新版本，提示下载
                downloadModel.activity.showToast(R.string.downloading);
            }
            IntentFilter intentFilter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(downloadUrl));
            // 设置在什么网络情况下进行下载
            request.setAllowedNetworkTypes(
                DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
            request.setAllowedOverRoaming(true);
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
            CBaseActivity activity = downloadModel.activity;
            PathUtil pathUtil = PathUtil.get();
            // The download folder path is built on first use and kept in PathUtil for later calls.
            if (TextUtils.isEmpty(pathUtil.mDownloadFile)) {
                pathUtil.mDownloadFile = pathUtil.getRootPath(activity) + "downloadFile/";
            }
            pathUtil.exitesFolder(pathUtil.mDownloadFile);
            request.setDestinationUri(Uri.fromFile(new java.io.File(pathUtil.mDownloadFile, fileName)));
            request.setVisibleInDownloadsUi(true);
            // 设置下载文件类型
            MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
            // Guessed from the URL's extension, so it may be null when the URL has none or the
            // extension is unknown.
            String mimeString = mimeTypeMap.getMimeTypeFromExtension(
                MimeTypeMap.getFileExtensionFromUrl(downloadUrl));
            request.setMimeType(mimeString);

            // The new id replaces the one in a reused record, so the earlier system entry is no
            // longer tracked here.
            downloadModel.downloadId = downloadModel.downloadManager.enqueue(request);
            downloadModel.versionDownloadRecord.setDownloadId(downloadModel.downloadId);
            // New records are inserted; reused ones are updated in place and keep their row Id.
            if (isNewRecord) {
                VersionDownloadRecordManager.getInstance()
                    .insertData(downloadModel.versionDownloadRecord);
            } else {
                downloadModel.versionDownloadRecord.setDownloadId(downloadModel.downloadId);
                VersionDownloadRecordManager.getInstance()
                    .updateData(downloadModel.versionDownloadRecord);
            }
            // Registered only after downloadId is stored, so receiver can compare the completion
            // broadcast against it.
            downloadModel.activity.registerReceiver(downloadModel.receiver, intentFilter);
        }
    }


}
