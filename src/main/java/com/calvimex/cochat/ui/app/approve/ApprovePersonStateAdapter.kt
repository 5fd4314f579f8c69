/*
 * Renders each participant in an approval flow with a status icon and a name suffix derived from
 * bean.state and bean.result, plus the approval time and an optional quoted note. Setting
 * isCancelled rebinds the whole list so that names show without a status suffix. The connector
 * line below a row is hidden on the last row and enabled only when that step passed.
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
import com.calvimex.appbase.imageloader.ImageLoaderUtil
import com.calvimex.appbase.utils.TimeUtils
import com.calvimex.cochat.bean.approve.ApprovePersonStateBean
import com.smartcloud.cochat.R

class ApprovePersonStateAdapter(context: Context) : SimpleRvAdapter<ApprovePersonStateBean>(context) {

    /**
     * The setter calls notifyDataSetChanged so visible rows pick up the new value right away.
     */
    var isCancelled: Boolean = false
        set(isCancelled) {
            field = isCancelled
            notifyDataSetChanged()
        }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ViewHolder(getRootView(parent, R.layout.item_approve_person_state))
    }

    inner class ViewHolder(itemView: View) : BaseRvViewHolder<Any>(itemView) {
        val avatar: ImageView = itemView.findViewById(R.id.iv_approve_avatar)
        val name: TextView = itemView.findViewById(R.id.tv_approver_name)
        val time: TextView = itemView.findViewById(R.id.tv_approve_time)
        val content: TextView = itemView.findViewById(R.id.tv_approve_advise)
        val approve_state: ImageView = itemView.findViewById(R.id.iv_approve_state)
        val approve_line: TextView = itemView.findViewById(R.id.view_approve_line)

        override fun bindData(`object`: Any, position: Int) {
            val bean = `object` as ApprovePersonStateBean

            ImageLoaderUtil.getInstance().loadImageCorners(context, avatar, bean.avatar)



            // A null approveTime shows blank instead of being formatted.
            time.text = bean.approveTime?.let { TimeUtils.getTimeWithTimeMillis(it, "MM/dd HH:mm") } ?: ""


            if (position == mData.size - 1) {
                approve_line.visibility = View.GONE
            } else {
                approve_line.visibility = View.VISIBLE
            }


            var nameS = ""

            // Icon and enabled state are cleared first because holders are recycled and not every
            // branch sets them. For example, a state 0 row reusing a passed row's holder would
            // otherwise keep the pass icon.
            approve_state.setImageDrawable(null)
            approve_line.isEnabled = false
            // State 1 adds the processing suffix and icon. State 99 reads result: "9" means
            // reject, "1" means pass and enables the connector, and "0" gives the plain name. Any
            // other state or result leaves nameS empty, so the name shows blank.
            when (bean.state) {
                0//抄送人
                -> nameS = bean.name?:""

                1 //当前审核人
                -> {
                    nameS = bean.name + context.getString(R.string.approve_state_submit_processing)
                    approve_state.setImageResource(R.drawable.ic_approve_processing_enable)
                }
                99//已审核，审核结果
                -> when (bean.result) {
                    "9" -> {
                        nameS = bean.name + context.getString(R.string.approve_state_submit_reject)
                        approve_state.setImageResource(R.mipmap.ic_approve_reject)
                    }
                    "1" -> {
                        nameS = bean.name + context.getString(R.string.approve_state_submit_pass)
                        approve_state.setImageResource(R.mipmap.ic_approve_pass)
                        approve_line.isEnabled = true
                    }
                    "0" -> nameS = bean.name?:""
                }
            }


            // Cancellation changes only the text; any status icon set above stays visible.
            if (isCancelled)
                nameS = bean.name?:""

            val advise = bean.note
            if (advise == null || advise.isEmpty()) {
                content.visibility = View.GONE
            } else {
                // The note is wrapped in typographic double quotes.
                content.text = "\u201c" + bean.note + "\u201d"
                content.visibility = View.VISIBLE
            }
            if (isCancelled)
                nameS = bean.name?:""
            // Because the cancelled check runs last, a cancelled flow always shows the plain name
            // whatever the state branch produced.
            name.text = nameS
        }
    }
}
