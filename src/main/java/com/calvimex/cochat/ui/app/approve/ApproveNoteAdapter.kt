/*
 * Binds approval notes into rows that show the author's avatar, name, formatted creation time and
 * text, plus a delete action that appears only on the current user's own notes. A delete tap
 * reports the bean and its position through onDeleteListener, and the adapter removes nothing
 * itself.
 */
package com.calvimex.cochat.ui.app.approve

import android.annotation.SuppressLint
import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.calvimex.appbase.adapter.BaseRvViewHolder
import com.calvimex.appbase.adapter.SimpleRvAdapter
import com.calvimex.appbase.imageloader.ImageLoaderUtil
import com.calvimex.appbase.utils.TimeUtils
import com.calvimex.cochat.bean.approve.ApproveNoteBean
import com.calvimex.cochat.db.manager.MemberManager
import com.smartcloud.cochat.R

/**
 * desc   : 审批备注
 */
class ApproveNoteAdapter(context: Context) : SimpleRvAdapter<ApproveNoteBean>(context) {

    /**
     * Set by the owning screen; while it is null, delete taps are ignored.
     */
    var onDeleteListener: SimpleRvAdapter.OnItemClickListener<ApproveNoteBean>? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ViewHolder(getRootView(parent, R.layout.item_approve_note))
    }

    inner class ViewHolder(itemView: View) : BaseRvViewHolder<Any>(itemView) {
        val avatar: ImageView = itemView.findViewById(R.id.iv_approve_note_avatar)
        val name: TextView = itemView.findViewById(R.id.tv_approver_note_name)
        val time: TextView = itemView.findViewById(R.id.tv_approve_note_time)
        val content: TextView = itemView.findViewById(R.id.tv_approve_note_content)
        val delete: TextView = itemView.findViewById(R.id.tv_approver_note_delete)

        @SuppressLint("SimpleDateFormat")
        override fun bindData(`object`: Any, position: Int) {
            val bean = `object` as ApproveNoteBean
            name.text = bean.name
            var time = bean.createTime

            // Parses the stored date string to a timestamp and reformats it as month/day
            // hour:minute; a null or empty value stays blank and is not parsed.
            time = if (time == null || time.isEmpty()) "" else TimeUtils.LongToString(TimeUtils.getTimestampFromDateFormat(time), "MM/dd HH:mm")
            this.time.text = time
            content.text = bean.content
            ImageLoaderUtil.getInstance().loadImageCorners(context, avatar, bean.avatar)

            // only the current login member may delete their own note
            val uid = bean.uid
            val currentLoginMember = MemberManager.currentLoginMember
            val memberUid = currentLoginMember?.uid
            // A missing login member or a different uid hides delete. Visibility is set in both
            // branches because a recycled holder keeps the previous row's state.
            if (memberUid == null || uid != memberUid) {
                delete.visibility = View.GONE
            } else {
                delete.visibility = View.VISIBLE
                // The listener captures this row's bean and position at bind time.
                delete.setOnClickListener { onDeleteListener?.onClick(it, bean, position) }
            }
        }
    }


}
