/*
 * Carries a notice with its picture and file attachment lists, and writes it into an Android
 * Parcel by hand. writeToParcel and createFromParcel must use the same field order: id, title,
 * createTime, content, author, cover, then each list as a presence flag, a count and its items.
 * Each list item is parceled by UploadAttachmentBean's own writeToParcel and CREATOR.
 */
package com.calvimex.cochat.bean

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class NoticeBean(val id:Long,val title:String,
                      @SerializedName("createTime")
                      val createTime:Long,val content:String,
                      val author:String? = "",val cover:String? = "",
                      @SerializedName("pics")
                      val imgs:List<UploadAttachmentBean>? = emptyList(),
                      @SerializedName("files")
                      val attachments:List<UploadAttachmentBean>? = emptyList()): Parcelable {

    /**
     * A null list and an empty list stay distinct: null writes only 0, while an empty list writes
     * 1 and then a size of 0.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(id)
        parcel.writeString(title)
        parcel.writeLong(createTime)
        parcel.writeString(content)
        parcel.writeString(author)
        parcel.writeString(cover)
        // A leading 1/0 flag marks whether the list is present
        if (null != imgs) {
            parcel.writeInt(1)
            parcel.writeInt(imgs.size)
            for(i in imgs){
                i.writeToParcel(parcel,0)
            }
        }else{
            parcel.writeInt(0)
        }
        if(null != attachments){
            parcel.writeInt(1)
            parcel.writeInt(attachments.size)
            for(i in attachments){
                i.writeToParcel(parcel,0)
            }
        }else{
            parcel.writeInt(0)
        }
    }

    override fun describeContents(): Int = 0


    companion object CREATOR : Parcelable.Creator<NoticeBean>{
        override fun createFromParcel(parcel: Parcel): NoticeBean {
            val id = parcel.readLong()
            // The !! throws if title was written as null, and content is read the same way.
            val title = parcel.readString()!!
            val createTime = parcel.readLong()
            val content = parcel.readString()!!
            val author = parcel.readString()
            val cover = parcel.readString()
            // Any nonzero flag counts as present. For example, the stream 1, 2, item, item gives a
            // list of two elements.
            val imgs = if(parcel.readInt() != 0){
                val size = parcel.readInt()
                val temp = ArrayList<UploadAttachmentBean>(size)
                for(i in 0 until size){
                    temp.add(UploadAttachmentBean.CREATOR.createFromParcel(parcel))
                }
                temp
            }else{
                null
            }
            val attachments = if(parcel.readInt() != 0){
                val size = parcel.readInt()
                val temp = ArrayList<UploadAttachmentBean>(size)
                for(i in 0 until size){
                    temp.add(UploadAttachmentBean.CREATOR.createFromParcel(parcel))
                }
                temp
            }else{
                null
            }
            // Passing explicit nulls overrides the emptyList defaults, so a list that was null
            // when written is still null after the round trip.
            return NoticeBean(id,title,createTime,content,author,cover,imgs,attachments)
        }

        override fun newArray(size: Int): Array<NoticeBean?> = arrayOfNulls(size)
    }

}
