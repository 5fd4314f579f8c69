/*
 * Shows chat search results as rows with a name, a value text and an avatar, where the avatar
 * depends on the record kind. onCreateViewHolder inflates item_chat_record into the inner
 * ViewHolder, and bindData then fills the row from a ChatRecordBean. A one-to-one record loads the
 * bean's own avatar with rounded corners. A group record is looked up through ChatGroupManager.
 * Its avatar is either a grid built from up to nine contact avatars or a fixed department icon,
 * depending on whether the group has members and whether it is a company group.
 */
package com.calvimex.cochat.adapter

import android.content.Context
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.calvimex.appbase.adapter.BaseRvViewHolder
import com.calvimex.appbase.adapter.SimpleRvAdapter
import com.calvimex.appbase.imageloader.ImageLoadBuilder
import com.calvimex.appbase.imageloader.ImageLoaderUtil
import com.calvimex.cochat.bean.ChatRecordBean
import com.calvimex.cochat.db.manager.ChatGroupManager
import com.calvimex.cochat.db.manager.ContactManager
import com.othershe.combinebitmap.helper.Builder
import com.othershe.combinebitmap.layout.WechatLayoutManager
import com.smartcloud.cochat.R

/**
 * Description: 聊天记录列表适配器
 */
class ChatRecordListAdapter(context: Context) : SimpleRvAdapter<ChatRecordBean>(context) {

    /**
     * Each row uses the same layout, so viewType is not read.
     */
    override fun onCreateViewHolder(
        viewGroup: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        return ViewHolder(getRootView(viewGroup, R.layout.item_chat_record))
    }

    /**
     * The class is inner so it can reach the adapter's context for the image builders.
     */
    inner class ViewHolder(view: View) : BaseRvViewHolder<Any>(view) {
        val tv_record_name = findView<TextView>(R.id.tv_record_name)
        val tv_record_value = findView<TextView>(R.id.tv_record_value)
        val iv_search_avatar = findView<ImageView>(R.id.iv_search_avatar)

        override fun bindData(bean: Any, position: Int) {
            // Smart-casts the untyped bean, so a non-ChatRecordBean item throws ClassCastException
            // here.
            bean as ChatRecordBean
            tv_record_name.text = bean.recordName
            tv_record_value.text = bean.recordValue
            if (bean.isGroup) {
                // The `!!` throws if no group is stored for this conversationId.
                val chatGroup = ChatGroupManager.getChatGroup(bean.conversationId)!! // 获取群聊会话对象
                val members = chatGroup.members
                // A group with a null or empty member list has no avatars to combine, so its
                // picture comes from the group kind instead.
                if (members.isNullOrEmpty()) { // 如果是部门群聊
                    if (bean.isCompanyGroup) {// 公司群聊
                        // Takes avatars from every stored contact, drops null or empty ones and
                        // keeps the first nine (for example, 15 contacts with 12 usable avatars
                        // gives nine URLs).
                        val avatars = ContactManager.getAllContacts().map { it.avatar }
                            .filter { !it.isNullOrEmpty() }.take(9)
                        Builder(context).apply { // 合成头像
                            layoutManager = WechatLayoutManager()
                            setSize(47)
                            setGap(2)
                            gapColor = ContextCompat.getColor(this@ChatRecordListAdapter.context, R.color.bg_theme)
                            // Passes the URL list as varargs, so the grid holds between zero and
                            // nine tiles.
                            setUrls(*avatars.toTypedArray())
                            imageView = iv_search_avatar
                        }.build()
                    } else // 部门群聊
                        ImageLoaderUtil.getInstance().loadCorners(
                            ImageLoadBuilder().apply {
                                context = this@ChatRecordListAdapter.context
                                imgView = iv_search_avatar
                                loadObj = R.mipmap.ic_department
                            })
                    // Returns early so the member-based grid below is not also built into the same
                    // ImageView.
                    return
                }

                // Uses only the group's member contacts, for example four members with one missing
                // avatar gives a three-tile grid.
                val avatars = ContactManager.getContacts(chatGroup.members).map { it.avatar }
                    .filter { !it.isNullOrEmpty() }.take(9)
                Builder(context).apply { // 合成头像
                    layoutManager = WechatLayoutManager()
                    setSize(47)
                    setGap(2)
                    gapColor = ContextCompat.getColor(this@ChatRecordListAdapter.context, R.color.bg_theme)
                    setUrls(*avatars.toTypedArray())
                    imageView = iv_search_avatar
                }.build()
            } else // 用户头像
                ImageLoaderUtil.getInstance().loadImageCorners(
                    context,
                    iv_search_avatar,
                    bean.avatar
                )
        }
    }
}
