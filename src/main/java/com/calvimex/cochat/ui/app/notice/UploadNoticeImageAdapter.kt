/*
 * Shows the attachments picked for a notice as a grid of images followed by one trailing add cell.
 * getItemCount reserves that extra cell and getItemViewType gives it type 1. onBindViewHolder
 * either gives the add cell addOnclickListener or loads an attachment with a delete button that
 * removes it from mData, reports the removal to onDataRemovedListener and rebinds the list.
 * Callers fill mData and set both listeners.
 */
package com.calvimex.cochat.ui.app.notice

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.calvimex.appbase.imageloader.ImageLoaderUtil
import com.calvimex.cochat.bean.UploadAttachmentBean
import com.smartcloud.cochat.R

class UploadNoticeImageAdapter : RecyclerView.Adapter<UploadNoticeImageAdapter.ViewHolder>() {
    var addOnclickListener: View.OnClickListener? = null
    var onDataRemovedListener: OnDataRemovedListener<UploadAttachmentBean>? = null
    /**
     * Positions 0 to size-1 map directly to these attachments in display order.
     */
    var mData = mutableListOf<UploadAttachmentBean>()

    override fun getItemCount(): Int {
        // With an empty list the count is 1, so only the add cell shows.
        return mData.size + 1
    }

    override fun getItemViewType(position: Int): Int {
        // With 3 attachments the count is 4, so position 3 is the add cell and positions 0 to 2
        // are images.
        return if (position == itemCount - 1) {
            1
        } else {
            0
        }
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        if (holder.itemViewType == 1) {
            // The add cell never offers delete. INVISIBLE still keeps the icon's layout space.
            holder.iv_delete.visibility = View.INVISIBLE
            ImageLoaderUtil.getInstance().loadImageNormal(holder.itemView.context, holder.iv_avatar, R.mipmap.ic_add)
            addOnclickListener?.let { holder.itemView.setOnClickListener(it) }
        } else {
            holder.iv_delete.visibility = View.VISIBLE
            holder.iv_delete.setOnClickListener(object :View.OnClickListener{
                override fun onClick(view: View?) {
                    // Position is captured at bind time. notifyDataSetChanged then rebinds every
                    // cell, so the item that moves from index 2 to 1 gets a listener with position
                    // 1.
                    val remove = mData.removeAt(position)
                    onDataRemovedListener?.onDataRemoved(remove, position)
                    notifyDataSetChanged()
                }
            })
            // Attachments load with rounded corners from their url, while the add icon uses plain
            // loading.
            ImageLoaderUtil.getInstance().loadImageCorners(holder.itemView.context, holder.iv_avatar, mData[position].url)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_notice_picture_upload, null))
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val iv_avatar: ImageView = view.findViewById(R.id.iv_notice_picture)
        val iv_delete: ImageView = view.findViewById(R.id.iv_notice_picture_delete)

    }
}
