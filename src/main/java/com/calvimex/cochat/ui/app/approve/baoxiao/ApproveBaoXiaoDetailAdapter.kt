/*
 * Binds each reimbursement detail line to a row of a list: its 1-based position, type name, date,
 * amount with its uppercase form, note, and a nested list of attachments. onCreateViewHolder
 * inflates the same item layout for every row, ViewHolder looks up its views once, and bindData
 * fills them on every bind. When a line has attachments, a new attachment adapter is built for
 * that bind, and tapping an attachment starts the activity returned by
 * ResourcesFlusher.downloadShareFileIntent for that file.
 */
package com.calvimex.cochat.ui.app.approve.baoxiao

import android.content.Context
import com.calvimex.cochat.util.ResourcesFlusher
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.calvimex.appbase.adapter.BaseRvViewHolder
import com.calvimex.appbase.adapter.SimpleRvAdapter
import com.calvimex.appbase.utils.FileTypeUtils
import com.calvimex.appbase.utils.TimeUtils
import com.calvimex.chatbase.bean.FileInfoBean
import com.calvimex.cochat.bean.UploadAttachmentBean
import com.calvimex.cochat.bean.approve.BaoXiaoDetailListBean
import com.calvimex.cochat.ui.app.approve.ApproveDetailAttachmentAdapter
import com.smartcloud.cochat.R

class ApproveBaoXiaoDetailAdapter(context: Context) : SimpleRvAdapter<BaoXiaoDetailListBean>(context){
    /**
     * The view type p1 is ignored, so every row uses item_approve_baoxiao_detail.
     */
    override fun onCreateViewHolder(parent: ViewGroup, p1: Int): BaseRvViewHolder<Any> {
        val view = getRootView(parent,R.layout.item_approve_baoxiao_detail)
        return ViewHolder(view)
    }

    inner class ViewHolder(itemView:View):BaseRvViewHolder<Any>(itemView){
        val baoxiaoTitle: TextView = findView(R.id.tv_baoxiao_detail_title)
        val baoxiaoTitleOrder: TextView = findView(R.id.tv_baoxiao_detail_order)
        val baoxiaoType: TextView = findView(R.id.tv_baoxiao_detail_type)
        val baoxiaoTime: TextView = findView(R.id.tv_baoxiao_detail_time)
        val baoxiaoAmount: TextView = findView(R.id.tv_baoxiao_detail_amount)
        val baoxiaoNote: TextView = findView(R.id.tv_baoxiao_detail_desc)
        val baoxiaoAttachmentHint: TextView= findView(R.id.tv_baoxiao_detail_attachment)
        val baoxiaoAttachment: RecyclerView = findView(R.id.rv_baoxiao_detail_attachment)

        /**
         * data is cast without a check, so any other type throws ClassCastException.
         */
        override fun bindData(data: Any, p: Int) {
            val item = data as BaoXiaoDetailListBean
            //设置为不可回收，以便刷新item里的rv数据
            setIsRecyclable(false)
            // p is the 0-based adapter position, so p = 0 shows "1" here and "<desc> 1" as the
            // title.
            baoxiaoTitleOrder.text = (p + 1).toString()
            baoxiaoTitle.text = "${context.getString(R.string.approve_baoxiao_desc)} ${p + 1}"
            baoxiaoType.text = item.name
            // item.time is turned into a millisecond timestamp by getTimestampFromDateFormat, and
            // that timestamp is then formatted as yyyy/MM/dd.
            baoxiaoTime.text = TimeUtils.getTimeWithTimeMillis(TimeUtils.getTimestampFromDateFormat(item.time),"yyyy/MM/dd")
            // The amount is shown as written, followed by the uppercase form that digitUppercase
            // builds from its toString.
            baoxiaoAmount.text = "${item.amount}元 (${ResourcesFlusher.digitUppercase(item.amount.toString())})"
            baoxiaoNote.text = if (item.note.isNullOrEmpty()) "无" else item.note
            // Each branch sets the visibility of both the nested list and the hint, so one of the
            // two is always shown.
            if (item.attachements.isNotEmpty()) {
                // A fresh adapter is built on each bind, and its listener uses this holder's
                // context to start the download or share activity.
                val adapter = ApproveDetailAttachmentAdapter(context)
                adapter.onItemClickListener = object :SimpleRvAdapter.OnItemClickListener<Any?>{
                    override fun onClick(v: View?, item: Any?, p: Int) {
                        // Clicked items are cast to UploadAttachmentBean, and the file type is
                        // taken from the attachment's name.
                        val info = item as UploadAttachmentBean
                        val fileInfo = FileInfoBean(info.name,info.url,FileTypeUtils.getTypeWithFileName(info.name),info.size)
                        context.startActivity(ResourcesFlusher.downloadShareFileIntent(context, fileInfo))
                    }
                }
                adapter.replaceAllData(item.attachements)
                baoxiaoAttachment.adapter = adapter
                baoxiaoAttachment.layoutManager = LinearLayoutManager(context)
                baoxiaoAttachment.visibility = View.VISIBLE
                baoxiaoAttachmentHint.visibility = View.GONE
            } else {
                baoxiaoAttachment.visibility = View.GONE
                baoxiaoAttachmentHint.visibility = View.VISIBLE
            }
        }
    }

}
