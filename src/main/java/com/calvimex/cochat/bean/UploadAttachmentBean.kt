/*
 * Parcelable description of an uploaded file: its name, ossId, url and size. It is written as
 * three strings followed by a long. CREATOR reads the fields back in exactly that order.
 */
package com.calvimex.cochat.bean

import android.os.Parcel
import android.os.Parcelable

/**
 * @Description 上传文件返回
 */
data class UploadAttachmentBean(
    val name: String,
    val ossId: String,
    val url: String,
    val size: Long
) : Parcelable {
    companion object CREATOR : Parcelable.Creator<UploadAttachmentBean> {
        override fun createFromParcel(parcel: Parcel): UploadAttachmentBean {
            // Each readString result is asserted non-null with !!, matching the non-null
            // constructor parameters.
            return UploadAttachmentBean(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readLong()
            )
        }

        override fun newArray(size: Int): Array<UploadAttachmentBean?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Returns 0, so the parcel is flagged as holding no file descriptors.
     */
    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeString(ossId)
        parcel.writeString(url)
        parcel.writeLong(size)
    }
}
