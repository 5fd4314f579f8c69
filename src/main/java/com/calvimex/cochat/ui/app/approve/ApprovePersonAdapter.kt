/*
 * Lists approval participants as rows with a rounded avatar and a name, plus a divider under every
 * row except the last. The delete icon stays hidden on every row.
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
import com.calvimex.appbase.imageloader.ImageLoadBuilder
import com.calvimex.appbase.imageloader.ImageLoaderUtil
import com.calvimex.cochat.bean.approve.ApprovePersonBean
import com.smartcloud.cochat.R

class ApprovePersonAdapter(context: Context) : SimpleRvAdapter<ApprovePersonBean>(context) {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ViewHolder(getRootView(parent, R.layout.item_approve_person))
    }

    inner class ViewHolder(itemView: View) : BaseRvViewHolder<Any>(itemView) {

        val iv_avatar: ImageView
        val tv_name: TextView
        val iv_delete: ImageView
        val iv_line: ImageView

        init {
            iv_avatar = findView(R.id.iv_approve_avatar) as ImageView
            tv_name = findView(R.id.tv_approve_name) as TextView
            iv_delete = findView(R.id.iv_approve_delete) as ImageView
            iv_line = findView(R.id.iv_approve_line) as ImageView
        }

        override fun bindData(`object`: Any, position: Int) {

            val bean = `object` as ApprovePersonBean
            val instance = ImageLoaderUtil.getInstance()
            val builder = ImageLoadBuilder()
            builder.context = context
            builder.imgView = iv_avatar
            // A null avatar is passed as an empty string so the builder always gets a non-null
            // load object.
            builder.loadObj = bean.avatar ?: ""
            instance.loadCorners(builder)

            tv_name.text = bean.name.toString()
            // With three items, positions 0 and 1 show the line and position 2 hides it; a single
            // item hides it as well.
            if (mData.size > 1 && position != mData.size - 1) {
                iv_line.visibility = View.VISIBLE
            } else {
                iv_line.visibility = View.GONE
            }

            // Set on each bind, so no row shows delete, even after recycling.
            iv_delete.visibility = View.GONE

        }
    }
}
