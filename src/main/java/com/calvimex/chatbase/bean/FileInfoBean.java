/*
 * Describes one chat attachment (a plain file, picture or video) with name, remote URL, local
 * path, numeric type code and size. For media it also holds dimensions, thumbnail and duration.
 * setImageInfo and setVideoInfo fill those media fields and switch showType in the same call. The
 * bean is Parcelable, and the Parcel constructor reads fields in exactly the order writeToParcel
 * writes them.
 */
package com.calvimex.chatbase.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.calvimex.appbase.utils.FileTypeUtils;

public class FileInfoBean implements Parcelable {
    public static final int SHOW_TYPE_FILE = 0;//文件：共有属性有文件名和文件大小
    public static final int SHOW_TYPE_PIC = 1;//图片：共有属性有宽和高
    public static final int SHOW_TYPE_VIDEO = 2;//视频：共有属性有宽和高，以及视频时长
    public String fileName;
    public String fileUrl;
    public String locPath;//本地的文件路径
    /**
     * Stored as an int code; the FileTypeUtils.FileType constructor and setter convert the enum
     * through FileTypeUtils.getType before storing.
     */
    public int fileType;
    public long fileLength;
    public int width;
    public int height;
    public int duration;
    /**
     * Defaults to SHOW_TYPE_FILE, so a bean built by any constructor counts as a plain file until
     * setImageInfo or setVideoInfo runs.
     */
    public int showType = SHOW_TYPE_FILE;
    public String thumbnailUrl;//图片缩略图地址

    public FileInfoBean() {
    }

    public FileInfoBean(String fileName, String fileUrl, FileTypeUtils.FileType fileType, long fileLength) {
        this.fileName = fileName;
        this.fileUrl = fileUrl;
        this.fileType = FileTypeUtils.getType(fileType);
        this.fileLength = fileLength;
    }

    public FileInfoBean(String fileName, String fileUrl, int fileType, long fileLength) {
        this.fileName = fileName;
        this.fileUrl = fileUrl;
        this.fileType = fileType;
        this.fileLength = fileLength;
    }

    /**
     * Reads thumbnailUrl and then duration last, which matches writeToParcel rather than the
     * declaration order. A new field must be appended at the same position in both methods, or
     * every later value is read shifted.
     */
    public FileInfoBean(Parcel in) {
        fileName = in.readString();
        fileUrl = in.readString();
        locPath = in.readString();
        fileType = in.readInt();
        fileLength = in.readLong();
        width = in.readInt();
        height = in.readInt();
        showType = in.readInt();
        thumbnailUrl = in.readString();
        duration = in.readInt();
    }

    public int getDuration() {
        return duration;
    }

    public long getFileLength() {
        return fileLength;
    }

    public String getFileName() {
        return fileName;
    }

    public int getFileType() {
        return fileType;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public int getHeight() {
        return height;
    }

    public String getLocPath() {
        return locPath;
    }

    public int getShowType() {
        return showType;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public int getWidth() {
        return width;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setFileLength(long fileLength) {
        this.fileLength = fileLength;
    }

    public void setFileName(String name) {
        this.fileName = name;
    }

    public void setFileType(FileTypeUtils.FileType fileType) {
        this.fileType = FileTypeUtils.getType(fileType);
    }

    public void setFileType(int fileType) {
        this.fileType = fileType;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    /**
     * Leaves duration untouched, so a bean that earlier held video info keeps its old duration
     * after becoming a picture.
     */
    public void setImageInfo(int width, int height, String thumbnailUrl) {
        this.width = width;
        this.height = height;
        this.showType = SHOW_TYPE_PIC;
        this.thumbnailUrl = thumbnailUrl;
    }

    public void setLocPath(String locPath) {
        this.locPath = locPath;
    }

    public void setShowType(int showType) {
        this.showType = showType;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public void setVideoInfo(int width, int height, int duration, String thumbnailUrl) {
        this.width = width;
        this.height = height;
        this.showType = SHOW_TYPE_VIDEO;
        this.thumbnailUrl = thumbnailUrl;
        this.duration = duration;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public static final Creator<FileInfoBean> CREATOR = new Creator<FileInfoBean>() {
        @Override
        public FileInfoBean createFromParcel(Parcel in) {
            return new FileInfoBean(in);
        }

        @Override
        public FileInfoBean[] newArray(int size) {
            return new FileInfoBean[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are written, so there are no special content flags to report.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.fileName);
        dest.writeString(this.fileUrl);
        dest.writeString(this.locPath);
        dest.writeInt(this.fileType);
        dest.writeLong(this.fileLength);
        dest.writeInt(this.width);
        dest.writeInt(this.height);
        dest.writeInt(this.showType);
        dest.writeString(this.thumbnailUrl);
        dest.writeInt(this.duration);
    }
}
