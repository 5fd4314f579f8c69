/*
 * Loads the chat client's conversations and keeps those whose last message carries the logged-in
 * member's companyId. Each one becomes a ConversationObj whose name, avatar and pin flag come from
 * the stored group, app ("sysa_" ids) or contact, and ConversationAdapter binds these to rows. The
 * fragment registers on the EventBus in initView and unregisters in onDestroy. Between those two
 * calls, refreshConversations runs on start, on each RefreshConversationEvent and after any menu
 * action, and each time it replaces the adapter's whole list.
 */
package com.calvimex.cochat.ui.main

import android.content.Context
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.calvimex.appbase.adapter.BaseRvViewHolder
import com.calvimex.appbase.adapter.SimpleRvAdapter
import com.calvimex.appbase.imageloader.ImageLoaderUtil
import com.calvimex.chatbase.bean.ChatInfoObj
import com.calvimex.chatbase.bean.ConversationObj
import com.calvimex.chatbase.emoji.ExpressionManager
import com.calvimex.cochat.base.CBaseFragment
import com.calvimex.cochat.base.chat.ChatMsgManager
import com.calvimex.cochat.base.event.RefreshConversationEvent
import com.calvimex.cochat.db.manager.AppManager
import com.calvimex.cochat.db.manager.ChatGroupManager
import com.calvimex.cochat.db.manager.ContactManager
import com.calvimex.cochat.db.manager.MemberManager
import com.calvimex.cochat.ui.chat.companyId
import com.calvimex.cochat.ui.view.ConversationDialog
import com.calvimex.cochat.util.EncryptUtil
import com.calvimex.cochat.util.ResourcesFlusher
import com.hyphenate.chat.EMClient
import com.hyphenate.chat.EMConversation
import com.hyphenate.chat.EMMessage
import com.smartcloud.cochat.R
import kotlinx.android.synthetic.main.fragment_conversation.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.util.Date

/**
 * MainActivity's first tab: the conversations of the logged-in member's company, pinned ones
 * first and otherwise newest first, each with the name and avatar from the local store, its last
 * message, time and unread count. A tap opens the chat; the list is rebuilt on every
 * RefreshConversationEvent. A long press opens the conversation's menu.
 */
class ConversationFragment : CBaseFragment() {

    /**
     * This is set in initView; reading it earlier throws.
     */
    lateinit var adapter: ConversationAdapter

    override fun getLayoutId(): Int = R.layout.fragment_conversation

    override fun initView() {
        registerEventBus(this)
        adapter = ConversationAdapter(context!!)
        adapter.onItemClickListener = SimpleRvAdapter.OnItemClickListener { _, data, _ ->
            val conversation = data.emConversation
            // Group conversations open the chat as type 2, and all others (contacts and apps) as
            // type 1.
            val intent = ResourcesFlusher.chatIntent(context, conversation.conversationId(), if (conversation.isGroup) 2 else 1)
            // An unread mention or task notice lets the chat offer a jump to that message.
            if (data.msgTipsBean != null) intent.putExtra("intent_extra_notify_data", data.msgTipsBean)
            startActivity(intent)
        }
        adapter.onItemLongClickListener = SimpleRvAdapter.OnItemLongClickListener { _, data, _ -> showMenu(data.emConversation) }
        rv_conversation.layoutManager = LinearLayoutManager(context)
        rv_conversation.adapter = adapter
        view_search.setOnClickListener { startActivity(ResourcesFlusher.searchIntent(context, 0)) }
        // The first load happens here, once the adapter is attached.
        refreshConversations()
    }

    /**
     * MAIN delivery keeps the adapter update on the UI thread, whatever thread posts the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRefreshConversation(event: RefreshConversationEvent) {
        refreshConversations()
    }

    /**
     * Conversations whose last message belongs to the current company. A last message that still
     * arrives encrypted is decrypted and stored back first, as the chat screen does.
     */
    fun refreshConversations() {
        val companyId = MemberManager.currentLoginMember?.companyId
        // mapNotNull drops conversations of other companies; when nobody is logged in, companyId
        // is null and the list comes out empty.
        val list = ChatMsgManager.getInstance().loadConversationList().mapNotNull { conversation ->
            var last = conversation.lastMessage
            // A companyId of -1 together with a non-empty ext attribute is taken as a last message
            // that has not been decrypted yet.
            if (last.companyId == -1L && last.getStringAttribute("ext", "").isNotEmpty()) {
                last = EncryptUtil.deEncryptMsg(last)
                // The decrypted copy is written back, and the company check below reads the
                // decrypted message, not the raw one.
                EMClient.getInstance().chatManager().updateMessage(last)
                EMClient.getInstance().chatManager().saveMessage(last)
            }
            // sortedByDescending is stable: pinned conversations move to the front, and each group
            // keeps the order that loadConversationList gave.
            if (companyId != null && last.companyId == companyId) conversationObj(conversation, last) else null
        }.sortedByDescending { it.isTop }
        adapter.replaceAllData(list)
    }

    /**
     * The long-press menu: pins or mutes the conversation's group, app or contact (a row that is on
     * reads its undo), or deletes the conversation with its messages; the list is then rebuilt.
     */
    private fun showMenu(conversation: EMConversation) {
        val id = conversation.conversationId()
        // The three lookups exclude each other: a group, then an app for ids starting with sysa_,
        // then a contact. If the lookup finds nothing, all three stay null and both flags below
        // are false.
        val group = if (conversation.isGroup) ChatGroupManager.getChatGroup(id) else null
        val app = if (!conversation.isGroup && id.startsWith("sysa_")) AppManager.getAppData(id) else null
        val contact = if (conversation.isGroup || id.startsWith("sysa_")) null else ContactManager.getContact(id)
        val isTop = group?.isTop ?: app?.isTop ?: contact?.isTop ?: false
        // Groups store muting as notDisturb, while apps and contacts store canDisturb, so the
        // latter are inverted here.
        val muted = group?.notDisturb ?: app?.canDisturb?.not() ?: contact?.canDisturb?.not() ?: false
        val dialog = ConversationDialog(context!!)
        // A flag that is on relabels its row as the undo.
        if (isTop) dialog.deal_conversation_to_top_tv.setText(R.string.str_conversation_cancel_top)
        if (muted) dialog.deal_conversation_not_disturb_tv.setText(R.string.str_conversation_cancel_not_disturb)
        dialog.onMenuClickListener = object : ConversationDialog.OnMenuClickListener {
            override fun onMenuClick(menu: View?) {
                when (menu?.id) {
                    R.id.deal_conversation_to_top -> {
                        group?.isTop = !isTop
                        app?.isTop = !isTop
                        contact?.isTop = !isTop
                    }
                    R.id.deal_conversation_not_disturb -> {
                        group?.notDisturb = !muted
                        // canDisturb is the inverse of muted, so writing the old muted value
                        // toggles it: when muted is true, canDisturb becomes true, which unmutes.
                        app?.canDisturb = muted
                        contact?.canDisturb = muted
                    }
                    R.id.deal_conversation_delete -> EMClient.getInstance().chatManager().deleteConversation(id, true)
                }
                group?.let { ChatGroupManager.update(it) }
                app?.let { AppManager.update(it) }
                contact?.let { ContactManager.updateContact(it) }
                // By this point every click, delete included, has saved whichever entity was
                // found; the rebuild then picks up the new pin order or drops the deleted
                // conversation.
                refreshConversations()
            }
        }
        dialog.show()
    }

    /** Name, avatar and pin state come from the group, app or contact stored for the conversation. */
    private fun conversationObj(conversation: EMConversation, last: EMMessage) = ConversationObj().apply {
        val id = conversation.conversationId()
        setEmConversation(conversation)
        if (conversation.isGroup) {
            val group = ChatGroupManager.getChatGroup(id)
            nickName = group?.name
            // avatarUrl holds either a resource id or a URL. A group with no avatar gets the group
            // placeholder, and group!! is reached only for a non-empty avatar, which requires a
            // group.
            avatarUrl = if (group?.avatar.isNullOrEmpty()) R.mipmap.chat_room_group else group!!.avatar
            isTop = group?.isTop ?: false
            // Only received group messages get a sender name, which the row puts before the
            // preview.
            if (last.direct() == EMMessage.Direct.RECEIVE) lastMsgUserName = ContactManager.getContact(last.from)?.name
        } else if (id.startsWith("sysa_")) {
            val app = AppManager.getAppData(id)
            nickName = app?.appName
            // The message logo is preferred, with appLogo as the fallback; with no app stored,
            // both are null.
            avatarUrl = if (app?.appMessageLogo.isNullOrEmpty()) app?.appLogo else app!!.appMessageLogo
            isTop = app?.isTop ?: false
        } else {
            val contact = ContactManager.getContact(id)
            nickName = contact?.name
            avatarUrl = contact?.avatar
            isTop = contact?.isTop ?: false
            isSystemAccount = contact?.isSystemAccount ?: false
        }
        // With nothing stored, the row shows the raw conversation id.
        if (nickName.isNullOrEmpty()) nickName = id
    }

    override fun onDestroy() {
        super.onDestroy()
        // This undoes the registration made in initView, so a destroyed fragment stops rebuilding
        // on events.
        unRegisterEventBus(this)
    }

    class ConversationAdapter(context: Context) : SimpleRvAdapter<ConversationObj>(context) {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            ViewHolder(getRootView(parent, R.layout.item_conversation))

        inner class ViewHolder(view: View) : BaseRvViewHolder<ConversationObj>(view) {
            private val avatar = findView<ImageView>(R.id.iv_conversation_avatar)
            private val name = findView<TextView>(R.id.tv_conversation_name)
            private val time = findView<TextView>(R.id.tv_conversation_time)
            private val message = findView<TextView>(R.id.tv_conversation_msg)
            private val unread = findView<TextView>(R.id.tv_conversation_unread)

            override fun bindData(data: ConversationObj, position: Int) {
                val conversation = data.emConversation
                val last = conversation.lastMessage
                // A null avatarUrl, as from a contact without an avatar, shows the default avatar.
                ImageLoaderUtil.getInstance().loadImageCorners(context, avatar, data.avatarUrl ?: R.mipmap.ic_default_avatar)
                name.text = data.nickName
                time.text = ResourcesFlusher.getTimestampString(Date(last.msgTime))
                // ExpressionManager turns the preview, with the sender prefix when there is one,
                // into a Spanned for the row.
                message.text = ExpressionManager.getInstance().getSpannedMedium(
                        (if (data.lastMsgUserName.isNullOrEmpty()) "" else data.lastMsgUserName + "：") + preview(last), context)
                // A count of 0 hides the badge, and a count above 99 reads 99+; for example, 120
                // shows as 99+.
                val count = conversation.unreadMsgCount
                unread.visibility = if (count > 0) View.VISIBLE else View.GONE
                unread.text = if (count > 99) "99+" else count.toString()
            }

            /** The text of a text message; voice and location messages carry no text, so their label. */
            private fun preview(msg: EMMessage): String = when (msg.type) {
                EMMessage.Type.VOICE -> context.getString(R.string.msg_voice)
                EMMessage.Type.LOCATION -> context.getString(R.string.msg_location)
                else -> ChatInfoObj(msg).msgText ?: ""
            }
        }
    }
}
