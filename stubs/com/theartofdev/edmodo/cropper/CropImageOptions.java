// Stand-in for Android-Image-Cropper's CropImageOptions (not served by any registry): how CropImageActivity crops.
package com.theartofdev.edmodo.cropper;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

public class CropImageOptions implements Parcelable {
    public CropImageView.Guidelines guidelines = CropImageView.Guidelines.ON;
    /** Where the cropped image is written; null writes it to the cache folder. */
    public Uri outputUri;
    /** Recorded only: the stand-in shows the whole image without zooming. */
    public boolean autoZoomEnabled = true;
    public boolean fixAspectRatio;
    public int aspectRatioX = 1;
    public int aspectRatioY = 1;

    public CropImageOptions() {
    }

    /** Throws IllegalArgumentException for an aspect ratio that is not positive. */
    public void validate() {
        if (aspectRatioX <= 0 || aspectRatioY <= 0) {
            throw new IllegalArgumentException("aspect ratio must be positive: " + aspectRatioX + ":" + aspectRatioY);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(guidelines.name());
        dest.writeParcelable(outputUri, flags);
        dest.writeInt(autoZoomEnabled ? 1 : 0);
        dest.writeInt(fixAspectRatio ? 1 : 0);
        dest.writeInt(aspectRatioX);
        dest.writeInt(aspectRatioY);
    }

    public static final Creator<CropImageOptions> CREATOR = new Creator<CropImageOptions>() {
        @Override
        public CropImageOptions createFromParcel(Parcel in) {
            CropImageOptions o = new CropImageOptions();
            o.guidelines = CropImageView.Guidelines.valueOf(in.readString());
            o.outputUri = in.readParcelable(Uri.class.getClassLoader());
            o.autoZoomEnabled = in.readInt() != 0;
            o.fixAspectRatio = in.readInt() != 0;
            o.aspectRatioX = in.readInt();
            o.aspectRatioY = in.readInt();
            return o;
        }

        @Override
        public CropImageOptions[] newArray(int size) {
            return new CropImageOptions[size];
        }
    };
}
