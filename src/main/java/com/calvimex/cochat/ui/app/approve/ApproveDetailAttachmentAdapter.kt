/*
 * Lists an approval's attachments as read-only rows with a file-type icon, the file name and a
 * human-readable size. Rows are built from item_approve_detail_attachment by the inner ViewHolder,
 * which casts each item to UploadAttachmentBean.
 */
package com.calvimex.cochat.ui.app.approve

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.calvimex.appbase.adapter.BaseRvViewHolder
import com.calvimex.appbase.adapter.SimpleRvAdapter
import com.calvimex.appbase.utils.FileTypeUtils
import com.calvimex.cochat.bean.UploadAttachmentBean
import com.smartcloud.cochat.R

class ApproveDetailAttachmentAdapter(context: Context) : SimpleRvAdapter<UploadAttachmentBean>(context) {

    override fun onCreateViewHolder(p0: ViewGroup, p1: Int): RecyclerView.ViewHolder {
        return ViewHolder(getRootView(p0,R.layout.item_approve_detail_attachment))
    }


    inner class ViewHolder(view: View) : BaseRvViewHolder<Any>(view) {
        val avatar = view.findViewById<ImageView>(R.id.leave_file_type_iv)
        val name = view.findViewById<TextView>(R.id.leave_file_name_tv)
        val size = view.findViewById<TextView>(R.id.leave_file_size_tv)

        override fun bindData(item: Any?, position: Int) {
            item as UploadAttachmentBean
            // The icon always comes from the file name, so images get a type icon rather than a
            // preview.
            val imageRes = FileTypeUtils.getFileTypeIconWith(item.name);
            avatar.setImageResource(imageRes)
            name.text = item.name
            var length = item.size
            // Integer division truncates: 500 gives "500B", 1536 gives "1KB" and 3145728 gives
            // "3MB".
            val resultSize = when {
                length >= 1024 * 1024 -> "${length/(1024 * 1024)}MB"
                length >= 1024 -> "${length/1024}KB"
                length < 1024 -> "${length}B"
                else -> "0KB"
            }
            size.text = resultSize;
        }
    }
}
