/*
 * Holds one picked image: its name, its original path, optional crop and compressed paths, and its
 * byte size and pixel size. changeImageDefaultInfo refreshes the size and dimensions from a file
 * on disk. getCompressPath picks the best path that is set.
 */
package com.calvimex.appbase.imageloader;

import android.graphics.BitmapFactory;

import java.io.File;

public class FinalImage {

    public String name;
    public String originalPath;
    public String compressPath;
    public String originalCropPath;

    public long size;
    public int width;
    public int height;

    public FinalImage(String name, String originalPath) {
        this.name = name;
        this.originalPath = originalPath;
    }

    public FinalImage(String name, String originalPath, long size, int width, int height) {
        this.name = name;
        this.originalPath = originalPath;
        this.size = size;
        this.width = width;
        this.height = height;
    }

    /**
     * A null path or a missing file leaves all fields unchanged.
     */
    public final void changeImageDefaultInfo(String imagePathFromCamera) {
        if (imagePathFromCamera != null) {
            File newFile = new File(imagePathFromCamera);
            boolean isExist = newFile.exists();
            if (isExist) {
                String filePath = newFile.getPath();
                BitmapFactory.Options options = new BitmapFactory.Options();
                // Decodes only the header, so outWidth and outHeight are filled without allocating
                // pixels; for a file that cannot be decoded they become -1.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(filePath, options);
                int imageWidth = options.outWidth;
                int imageHeight = options.outHeight;
                int [] wh = {imageWidth, imageHeight};
                size = newFile.length();
                width = wh[0];
                height = wh[1];
            }
        }
    }

    /**
     * Falls back from compressPath to originalCropPath to originalPath and stores the result. For
     * example, with only originalPath set it returns originalPath, and a crop path set afterwards
     * is ignored.
     */
    public String getCompressPath() {
        if (compressPath == null) {
            compressPath = originalCropPath;
        }
        if (compressPath == null) {
            compressPath = originalPath;
        }
        return compressPath;
    }
}
