/*
 * Shows the attachments picked for an approval request, followed by a trailing "add" tile. mData
 * holds the attachments, and the item count is one more than its size, with the last position
 * given view type 1 for the add tile. The add tile disappears once mData reaches maxSize. Tapping
 * a row's delete icon removes that attachment from mData, reports it to onDataRemovedListener and
 * rebinds the whole list.
 */
package com.calvimex.cochat.ui.app.approve

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.calvimex.appbase.imageloader.ImageLoadBuilder
import com.calvimex.appbase.imageloader.ImageLoaderUtil
import com.calvimex.appbase.utils.FileTypeUtils
import com.calvimex.cochat.bean.UploadAttachmentBean
import com.calvimex.cochat.ui.app.notice.OnDataRemovedListener
import com.smartcloud.cochat.R

class ApproveAttachmentAdapter(val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val iv_avatar: ImageView = view.findViewById(R.id.iv_approve_avatar)
        val iv_delete: ImageView = view.findViewById(R.id.iv_approve_attachment_delete)
    }

    /**
     * Attached to the add tile when it is bound, so it must be set before binding to take effect.
     */
    var addOnclickListener: View.OnClickListener? = null
    var onDataRemovedListener:OnDataRemovedListener<UploadAttachmentBean>? = null
    /**
     * For example, with 6 attachments and maxSize 6 the count is 7, and the seventh item (the add
     * tile) is hidden.
     */
    var maxSize = 6
    var mData = mutableListOf<UploadAttachmentBean>()
    // One extra item for the "add" button at the end
    override fun getItemCount(): Int {
        // An empty list still yields 1 item, the add tile alone.
        return mData.size + 1
    }

    override fun getItemViewType(position: Int): Int {
        // Only the last position is type 1; every attachment row is type 0.
        return if (position == itemCount - 1) {
            1
        } else {
            0
        }
    }

    override fun onBindViewHolder(holderTmp: RecyclerView.ViewHolder, position: Int) {
        // Both view types share one ViewHolder class and layout.
        val viewHolderNor = holderTmp as ViewHolder

        if (viewHolderNor.itemViewType == 1) {
            if (mData.size >= maxSize) {
                // GONE hides the add tile, but it still counts as an item.
                viewHolderNor.itemView.visibility = View.GONE
            } else {
                viewHolderNor.itemView.visibility = View.VISIBLE
                // INVISIBLE hides the delete icon on the add tile while keeping its space in the
                // layout.
                viewHolderNor.iv_delete.visibility = View.INVISIBLE
                ImageLoaderUtil.getInstance().loadImageNormal(context,viewHolderNor.iv_avatar,R.mipmap.ic_approve_file_desc);
                addOnclickListener?.let { viewHolderNor.itemView.setOnClickListener(it) }
            }
        } else {
            viewHolderNor.iv_delete.visibility = View.VISIBLE;
            viewHolderNor.iv_delete.setOnClickListener(View.OnClickListener {
                // Removes the attachment at the position this row was bound with, then passes it
                // and that index to the listener; the full rebind that follows updates the later
                // rows' positions.
                val removeAt = mData.removeAt(position)
                onDataRemovedListener?.onDataRemoved(removeAt,position)
                notifyDataSetChanged()
            })
            val attachment = mData[position];
            // Images show their own content, other files a type icon
            val logoFile = if(FileTypeUtils.getTypeWithFileName(attachment.name) == 1){
                attachment.url
            }else{
                FileTypeUtils.getFileTypeIconWith(attachment.name)
            }
            ImageLoaderUtil.getInstance().loadCorners(ImageLoadBuilder().apply {
                context = this@ApproveAttachmentAdapter.context
                imgView = viewHolderNor.iv_avatar
                loadObj = logoFile
            })

        }
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, position: Int): RecyclerView.ViewHolder {
        // Inflated with a null parent, so the item layout's root layout parameters are not
        // applied.
        val rootView = LayoutInflater.from(viewGroup.context).inflate(R.layout.item_approve_attachment, null)
        return ViewHolder(rootView);
    }

}
