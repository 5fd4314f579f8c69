/*
 * Binds a group's member contacts to a list of avatar-only cells. Each cell is inflated from
 * item_group_member and gets the contact's avatar with rounded corners, and no name text is set.
 */
package com.calvimex.cochat.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.calvimex.appbase.adapter.BaseRvViewHolder
import com.calvimex.appbase.adapter.SimpleRvAdapter
import com.calvimex.appbase.imageloader.ImageLoadBuilder
import com.calvimex.appbase.imageloader.ImageLoaderUtil
import com.calvimex.cochat.db.entity.Contact
import com.smartcloud.cochat.R

/**
 * Description: 群聊成员列表适配器
 */
class GroupMemberAdapter(context: Context) : SimpleRvAdapter<Contact>(context) {

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ViewHolder(getRootView(viewGroup, R.layout.item_group_member))
    }

    /**
     * The class is inner so the image builder can use the adapter's context.
     */
    inner class ViewHolder(view: View) : BaseRvViewHolder<Any>(view) {
        val iv_avatar = findView<ImageView>(R.id.iv_member_avatar)

        override fun bindData(bean: Any, position: Int) {
            // A list item that is not a Contact throws ClassCastException here.
            val contact = bean as Contact
            ImageLoaderUtil.getInstance().loadCorners(
                ImageLoadBuilder().apply {
                    context = this@GroupMemberAdapter.context
                    imgView = iv_avatar
                    loadObj = contact.avatar
                })
        }
    }
}
