/*
 * Binds notice beans into item_notice rows, showing the trimmed title and content, the creation
 * time formatted as yyyy/MM/dd HH:mm, and a cover image. Item clicks are handled by
 * SimpleRvAdapter, where NoticeActivity sets its listener.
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
import com.calvimex.appbase.utils.TimeUtils
import com.calvimex.cochat.bean.NoticeBean
import com.smartcloud.cochat.R

class NoticeAdapter(context: Context) : SimpleRvAdapter<NoticeBean>(context) {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ViewHolder(getRootView(parent, R.layout.item_notice))
    }

    inner class ViewHolder(itemView: View) : BaseRvViewHolder<Any>(itemView) {

        val tv_title = findView(R.id.notice_title_tv) as TextView
        val tv_content = findView(R.id.notice_content_tv) as TextView
        val tv_time = findView(R.id.tv_notice_time) as TextView
        val iv_avatar = findView(R.id.notice_avatar_iv) as ImageView

        override fun bindData(data: Any?, position: Int) {
            // Unchecked cast from Any; an item that is not a NoticeBean would throw here.
            val bean = data as NoticeBean
            tv_title.setText(bean.title.trim())
            tv_content.setText(bean.content.trim())
            tv_time.setText(TimeUtils.getTimeWithTimeMillis(bean.createTime, "yyyy/MM/dd HH:mm"))
            // A null or empty cover falls back to the placeholder resource, so the loader receives
            // either a resource id or the cover value.
            ImageLoaderUtil.getInstance()
                    .loadImageNormal(context, iv_avatar,
                            if (bean.cover.isNullOrEmpty()) R.mipmap.ic_notice_placeholder
                            else bean.cover)
        }
    }
}
