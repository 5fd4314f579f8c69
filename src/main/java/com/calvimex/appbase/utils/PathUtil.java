package com.calvimex.appbase.utils;

import android.content.Context;

import com.calvimex.appbase.IApplication;

import java.io.File;
import java.util.Locale;

/**
 * The app's folders, all under one root in the cache (clearing the cache removes them). Every
 * path ends with "/" and exists once asked for.
 */
public class PathUtil {

    private static final PathUtil INSTANCE = new PathUtil();

    /**
     * Set by their first user, which falls back to root + "video/" and root + "downloadFile/".
     */
    public String mSaveVideoPath = "";
    public String mDownloadFile = "";

    public static PathUtil get() {
        return INSTANCE;
    }

    public String getRootPath(Context context) {
        File base = context.getExternalCacheDir();
        if (base == null) {
            base = context.getCacheDir();
        }
        return exitesFolder(base.getPath() + "/cochat/");
    }

    public String getTempFilePath(Context context) {
        return exitesFolder(getRootPath(context) + "temp/");
    }

    public String getSaveImagePath(Context context) {
        return exitesFolder(getRootPath(context) + "image/");
    }

    public String getGroupAvatarPath(Context context) {
        return exitesFolder(getRootPath(context) + "groupAvatar/");
    }

    public String getVoicePath() {
        return exitesFolder(getRootPath(IApplication.application) + "voice/");
    }

    /**
     * A new file path for a camera picture.
     */
    public String getCameraImagePath() {
        return exitesFolder(getRootPath(IApplication.application) + "camera/") + "IMG_" + System.currentTimeMillis() + ".jpg";
    }

    /**
     * Makes the folder if it is missing, and returns its path.
     */
    public String exitesFolder(String path) {
        new File(path).mkdirs();
        return path;
    }

    /**
     * Deletes a file, or a folder with everything in it.
     */
    public void deleteFile(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        file.delete();
    }

    /**
     * A size in bytes for people: "512B", "1.50KB", "2.00MB", "1.20GB".
     */
    public static String getFormatSize(double size) {
        String[] units = {"B", "KB", "MB", "GB", "TB"};
        int unit = 0;
        while (size >= 1024 && unit < units.length - 1) {
            size /= 1024;
            unit++;
        }
        return unit == 0 ? String.format(Locale.CHINA, "%dB", (long) size) : String.format(Locale.CHINA, "%.2f%s", size, units[unit]);
    }

    public static String getFormatSize(long size) {
        return getFormatSize((double) size);
    }
}
