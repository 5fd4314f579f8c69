/*
 * Lists upload attachments with a type icon chosen from the file name and an action icon whose
 * role depends on isEditMode. In edit mode, tapping the action icon removes the row from the
 * adapter and then tells onDataRemovedListener which bean and position were removed. isEditMode is
 * read at bind time, so changing it affects only rows bound afterwards.
 */
package com.calvimex.cochat.ui.app.notice

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.calvimex.appbase.adapter.BaseRvViewHolder
import com.calvimex.appbase.adapter.SimpleRvAdapter
import com.calvimex.appbase.imageloader.ImageLoaderUtil
import com.calvimex.appbase.utils.FileTypeUtils
import com.calvimex.cochat.bean.UploadAttachmentBean
import com.smartcloud.cochat.R

class NoticeAttachmentAdapter(ctx: Context) : SimpleRvAdapter<UploadAttachmentBean>(ctx) {

    /**
     * Selects the trash icon and the delete click in bindData; rows already on screen keep their
     * old look until they are bound again.
     */
    var isEditMode = false
    /**
     * Called after removeData, so when the listener runs, the adapter's data no longer contains
     * the bean.
     */
    var onDataRemovedListener: OnDataRemovedListener<UploadAttachmentBean>? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ViewHolder(getRootView(parent, R.layout.item_notice_attachment))
    }

    inner class ViewHolder(itemView: View) : BaseRvViewHolder<Any>(itemView) {
        val avatar = findView(R.id.iv_attachment_avatar) as ImageView
        val name = findView(R.id.tv_attachment_name) as TextView
        val action = findView(R.id.iv_attachment_action) as ImageView
        override fun bindData(data: Any?, position: Int) {
            val bean = data as UploadAttachmentBean
            // The icon comes from FileTypeUtils based only on the attachment's name.
            ImageLoaderUtil.getInstance().loadImageNormal(avatar.context,
                    avatar, FileTypeUtils.getFileTypeIconWith(bean.name))
            ImageLoaderUtil.getInstance()
                    .loadImageNormal(action.context, action,
                            if (isEditMode) R.mipmap.ic_delete_trashbin
                            else R.mipmap.ic_attachment_download)
            name.text = bean.name
            // Only edit mode installs a click listener here; this class attaches no handler to the
            // download icon.
            if (isEditMode) {
                action.setOnClickListener {
                    // position is the value captured when this row was bound.
                    removeData(position)
                    onDataRemovedListener?.onDataRemoved(bean, position)
                }
            }
        }
    }
}
