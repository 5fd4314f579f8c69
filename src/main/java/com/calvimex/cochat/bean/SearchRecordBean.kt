/*
 * Carries one conversation's id, its group flag and its matching EMMessage list across Android
 * components through a Parcel. writeToParcel writes the id, the flag as an int, the message count
 * and then each message. CREATOR reads them back in that same order, so both sides must change
 * together.
 */
package com.calvimex.cochat.bean

import android.os.Parcel
import android.os.Parcelable
import com.hyphenate.chat.EMMessage

data class SearchRecordBean(
    val conversationId: String,
    val isGroup: Boolean,
    val records: List<EMMessage>
) : Parcelable {

    companion object CREATOR : Parcelable.Creator<SearchRecordBean> {
        override fun createFromParcel(parcel: Parcel): SearchRecordBean {
            val conversationId = parcel.readString()
            val isGroup = parcel.readInt() != 0
            // The count written first sizes the list, so a stored 3 leads to three readParcelable
            // calls, each using this class's class loader.
            val records = MutableList(parcel.readInt()) { parcel.readParcelable<EMMessage>(SearchRecordBean::class.java.classLoader) }
            @Suppress("UNCHECKED_CAST")
            return SearchRecordBean(conversationId!!, isGroup, records as List<EMMessage>)
        }

        override fun newArray(size: Int): Array<SearchRecordBean?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(conversationId)
        // The flag is stored as 1 or 0, and the reader treats any non-zero value as true.
        parcel.writeInt(if (isGroup) 1 else 0)
        parcel.writeInt(records.size)
        records.forEach {
            parcel.writeParcelable(it, flags)
        }
    }
}
