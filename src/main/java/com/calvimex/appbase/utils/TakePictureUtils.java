package com.calvimex.appbase.utils;

import android.app.Activity;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import java.io.File;

/**
 * Where the camera writes a new picture.
 */
public class TakePictureUtils {

    public static final String PATH_KEY = "path_key";

    /**
     * A new file for the camera, shared through the app's file provider. Its path is kept under
     * "path_key", since the camera's result does not carry it.
     */
    public static Uri createCameraPictureFile(Activity activity) {
        File file = new File(PathUtil.get().getCameraImagePath());
        IPreferences.getInstance(activity).saveStringData(PATH_KEY, file.getPath());
        return FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
    }
}
