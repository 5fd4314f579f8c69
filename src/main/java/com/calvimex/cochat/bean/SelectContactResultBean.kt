/*
 * Parcelable result of a contact selection, carrying a type, an id, a name and an easemobId.
 * writeToParcel and createFromParcel use the same int, long, string, string order. Reordering one
 * side without the other would shift every later read.
 */
package com.calvimex.cochat.bean

import android.os.Parcel
import android.os.Parcelable

/**
 * @Description 选择界面返回数据
 */
class SelectContactResultBean(
    val type: Int,
    val id: Long,
    val name: String,
    val easemobId: String
) : Parcelable {
    companion object CREATOR : Parcelable.Creator<SelectContactResultBean> {
        override fun createFromParcel(parcel: Parcel): SelectContactResultBean {
            // Both strings are asserted non-null with !!, matching the non-null properties.
            return SelectContactResultBean(
                parcel.readInt(),
                parcel.readLong(),
                parcel.readString()!!,
                parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<SelectContactResultBean?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(type)
        parcel.writeLong(id)
        parcel.writeString(name)
        parcel.writeString(easemobId)
    }
}
