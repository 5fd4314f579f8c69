/*
 * Keeps one okdownload DownloadTask and one UnifiedListenerManager per URL, so a download can be
 * found again and its listeners shared. getDownloadTask returns the stored task for a URL or
 * builds a new one in the app cache directory. A built task is stored only once it is passed to
 * attachListener or enqueueTaskWithUnifiedListener. Both of those file it by URL and hand it to
 * that URL's listener manager from getUnifiedListenerManager.
 */
package com.calvimex.chatbase;

import com.calvimex.appbase.IApplication;
import com.liulishuo.okdownload.DownloadListener;
import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.UnifiedListenerManager;
import com.liulishuo.okdownload.core.listener.DownloadListener3;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * description:下载文件管理类
 */
public class DownloadFileManager {
    /**
     * Keyed by task URL; a task enters the map only when it is attached or enqueued.
     */
    public Map<String,DownloadTask> downloadTaskMap;
    public Map<String,UnifiedListenerManager> unifiedListenerManagerMap;

    /**
     * INSTANCE is created when this holder class is first used; with the private constructor, it
     * is the only instance there is.
     */
    public static class SingletonHolder {
        public static final DownloadFileManager INSTANCE = new DownloadFileManager();
    }

    private DownloadFileManager() {
        downloadTaskMap=new HashMap<>();
        unifiedListenerManagerMap=new HashMap<>();
    }

    public void attachListener(DownloadTask task, DownloadListener3 listener){
        // If the task is not already among the values, it is stored under its URL, replacing any
        // other task stored under that URL.
        if(!downloadTaskMap.containsValue(task)){
            downloadTaskMap.put(task.getUrl(),task);
        }
        getUnifiedListenerManager(task).attachListener(task,listener);

    }

    public void enqueueTaskWithUnifiedListener(DownloadTask task, DownloadListener listener) {
        if(!downloadTaskMap.containsValue(task)){
            downloadTaskMap.put(task.getUrl(),task);
        }
        getUnifiedListenerManager(task).enqueueTaskWithUnifiedListener(task,listener);
    }

    public DownloadTask getDownloadTask(String url, String fileName){
        // A null URL yields null, so callers must check the result.
        if(url==null){
            return null;
        }
        DownloadTask downloadTask = downloadTaskMap.get(url);
        if(downloadTask!=null){
            return downloadTask;
        }
        // getExternalCacheDir returns null when shared storage is unavailable; the internal cache
        // directory is used instead.
        File parentFile = IApplication.application.getExternalCacheDir();
        if(parentFile==null){
            parentFile=IApplication.application.getCacheDir();
        }
        // The new task is not stored here, so two calls with the same unstored URL return two
        // separate tasks.
        downloadTask = new DownloadTask.Builder(url, parentFile)
                .setFilename(fileName)
                // the minimal interval millisecond for callback progress
                .setMinIntervalMillisCallbackProcess(16)
                // ignore the same task has already completed in the past.
                .setPassIfAlreadyCompleted(false)
                .build();
        return downloadTask;
    }

    public final UnifiedListenerManager getUnifiedListenerManager(DownloadTask task) {
        // Managers are shared by URL, so every task with the same URL reports to the same
        // listeners.
        UnifiedListenerManager unifiedListenerManager = unifiedListenerManagerMap.get(task.getUrl());
        if(unifiedListenerManager==null){
            unifiedListenerManager = new UnifiedListenerManager();
            unifiedListenerManagerMap.put(task.getUrl(),unifiedListenerManager);
        }
        // Runs on every lookup and registers the task id so that its listeners are removed
        // automatically when the task ends.
        unifiedListenerManager.addAutoRemoveListenersWhenTaskEnd(task.getId());
        return unifiedListenerManager;
    }

    public  void removeTaskUnifiedListener(DownloadTask task, DownloadListener listener){
        // A null listener is ignored, and nothing happens if the URL has no manager yet.
        if(listener==null){
            return;
        }
        UnifiedListenerManager unifiedListenerManager = unifiedListenerManagerMap.get(task.getUrl());
        if(unifiedListenerManager!=null){
            unifiedListenerManager.detachListener(listener);
        }
    }
}
