// Stands in for the darsh multiple-image-select picker (com.darsh.multipleimageselect): one picture on the device.
package com.darsh.multipleimageselect.models;

import android.os.Parcel;
import android.os.Parcelable;

public class Image implements Parcelable {
    public String name;
    public String path;
    public long size;
    public int width;
    public int height;
    public boolean isSelected;

    public Image(String name, String path, long size, int width, int height) {
        this.name = name;
        this.path = path;
        this.size = size;
        this.width = width;
        this.height = height;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(path);
        dest.writeLong(size);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeInt(isSelected ? 1 : 0);
    }

    public static final Creator<Image> CREATOR = new Creator<Image>() {
        @Override
        public Image createFromParcel(Parcel in) {
            Image image = new Image(in.readString(), in.readString(), in.readLong(), in.readInt(), in.readInt());
            image.isSelected = in.readInt() == 1;
            return image;
        }

        @Override
        public Image[] newArray(int size) {
            return new Image[size];
        }
    };
}
