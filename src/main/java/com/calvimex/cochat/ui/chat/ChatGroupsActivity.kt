/*
 * Shows the current user's chat groups in a vertical list and opens a group's chat when a row is
 * tapped. initView builds the adapter, wires the click listener, attaches it to the RecyclerView
 * and fills it once from ChatGroupManager. Each row shows the group name and an avatar: a fixed
 * group image when the group has no members or no contacts are found, otherwise a grid combined
 * from up to nine member avatar URLs.
 */
package com.calvimex.cochat.ui.chat

import android.content.Context
import android.os.Bundle
import android.support.v4.content.ContextCompat
import com.calvimex.cochat.util.ResourcesFlusher
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.calvimex.appbase.adapter.BaseRvViewHolder
import com.calvimex.appbase.adapter.SimpleRvAdapter
import com.calvimex.appbase.imageloader.ImageLoaderUtil
import com.calvimex.cochat.base.CBaseActivity
import com.calvimex.cochat.db.entity.ChatGroup
import com.calvimex.cochat.db.manager.ChatGroupManager
import com.othershe.combinebitmap.helper.Builder
import com.othershe.combinebitmap.layout.WechatLayoutManager
import com.smartcloud.cochat.R

import kotlinx.android.synthetic.main.activity_chat_groups.*

class ChatGroupsActivity : CBaseActivity() {
    override fun getLayoutId(): Int {
        return R.layout.activity_chat_groups
    }

    override fun initView(savedInstanceState: Bundle?) {
        // The adapter must exist before the click listener is set on it, before it is attached and
        // before data is pushed into it.
        adapter = ChatGroupAdapter(this)
        adapter.onItemClickListener=object :SimpleRvAdapter.OnItemClickListener<Any?>{
            override fun onClick(view: View?, item: Any?, pos: Int) {
                // The adapter only ever holds ChatGroup rows, so this cast matches what
                // replaceAllData received.
                val chatGroup=item as ChatGroup
                startActivity(ResourcesFlusher.chatIntent(this@ChatGroupsActivity,chatGroup.easemobId,2))
            }

        }
        rv_chat_groups.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        rv_chat_groups.adapter = adapter
        // Groups are read once here, on the thread that runs initView; the list does not refresh
        // while the screen stays open.
        val groups = ChatGroupManager.getUserChatGroups()
        adapter.replaceAllData(groups)
    }

    // Assigned in initView; touching it earlier throws UninitializedPropertyAccessException.
    lateinit var adapter: ChatGroupAdapter

    class ChatGroupAdapter(context: Context) : SimpleRvAdapter<ChatGroup>(context) {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return ViewHolder(getRootView(parent, R.layout.item_contact))
        }

        inner class ViewHolder(rootView: View) : BaseRvViewHolder<Any>(rootView) {
            override fun bindData(item: Any?, pos: Int) {
                item as ChatGroup
                tv_name.text = item.name
                // A null or empty member list skips the contact lookup and shows the default group
                // image.
                if (item.members.isNullOrEmpty()) {
                    ImageLoaderUtil.getInstance().loadImageCorners(context,iv_avatar,R.mipmap.chat_room_group)
                } else {
                    // Contacts are looked up by groupId, not by the members field checked above.
                    val contacts = ChatGroupManager.getChatGroupContacts(item.groupId)
                    if (!contacts.isNullOrEmpty()) {
                        // Combine up to nine member avatars into one group avatar
                        val avatars = contacts.map {
                            it.avatar
                        }
                            .filter {
                                // Blank URLs are dropped before the cap, so 12 contacts with 3
                                // blank avatars still give 9 URLs.
                                it.isNullOrEmpty().not()
                            }
                            .take(9)
                        Builder(context).run {

                            setLayoutManager(WechatLayoutManager())

                            setSize(47)

                            setGap(2)

                            setGapColor(ContextCompat.getColor(context, R.color.bg_theme))

                            setUrls(*avatars.toTypedArray())

                            setImageView(iv_avatar)

                            build()
                        }
                    } else {
                        ImageLoaderUtil.getInstance().loadImageCorners(context,iv_avatar,R.mipmap.chat_room_group)
                    }
                }

            }

            /**
             * Views are found once when the holder is built and are reused on every bindData call
             * for this row.
             */
            val tv_name = findView<TextView>(R.id.tv_contact_name)
            val iv_avatar = findView<ImageView>(R.id.iv_contact_avatar)
        }

    }
}
