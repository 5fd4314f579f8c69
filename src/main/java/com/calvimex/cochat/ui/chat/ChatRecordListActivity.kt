/*
 * Shows the message search hits for one conversation, taken from a SearchRecordBean in the
 * launching intent. initView checks for that extra, then wires the adapter so a tapped row opens
 * the chat screen with the row's message id. It then fills the header and list by looking the
 * conversation up as a group, an app or a contact. Each record becomes a ChatRecordBean carrying
 * that peer's name and avatar plus the message text. When the lookup finds nothing, the list stays
 * empty and the title stays blank.
 */
package com.calvimex.cochat.ui.chat

import android.os.Bundle
import com.calvimex.cochat.util.ResourcesFlusher
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView

import com.calvimex.appbase.adapter.SimpleRvAdapter
import com.calvimex.cochat.R.id
import com.calvimex.cochat.adapter.ChatRecordListAdapter
import com.calvimex.cochat.base.CBaseActivity
import com.calvimex.cochat.bean.ChatRecordBean
import com.calvimex.cochat.bean.SearchRecordBean
import com.calvimex.cochat.db.manager.AppManager
import com.calvimex.cochat.db.manager.ChatGroupManager
import com.calvimex.cochat.db.manager.ContactManager
import com.hyphenate.chat.EMTextMessageBody
import com.smartcloud.cochat.R

class ChatRecordListActivity : CBaseActivity() {
    lateinit var adapter: ChatRecordListAdapter
    /**
     * Set only from the intent extra, and every later step reads it, so initView must return
     * before using it when the extra is missing.
     */
    lateinit var data: SearchRecordBean

    override fun getLayoutId(): Int {
        return R.layout.activity_chat_record_list
    }

    override fun initView(savedInstanceState: Bundle?) {
        if (intent.hasExtra("intent_extra_chat_record")) {
            data = intent.getParcelableExtra("intent_extra_chat_record")
        } else {
            finish()
            // The return is required because data is still unset here, and reading it below would
            // throw.
            return
        }

        adapter = ChatRecordListAdapter(this)
        adapter.onItemClickListener = object : SimpleRvAdapter.OnItemClickListener<Any?> {
            override fun onClick(view: View?, data: Any?, pos: Int) {
                // Every item this activity gives the adapter is a ChatRecordBean, so this cast
                // matches what initView supplies.
                val chatData = data as ChatRecordBean
                // 2 为群聊，1 为单聊
                startActivity(ResourcesFlusher.chatIntent(this@ChatRecordListActivity, chatData.conversationId,
                        if (chatData.isGroup) 2 else 1, chatData.msgId))
            }
        }

        val rvChatRecordList = findViewById<RecyclerView>(id.rv_chat_record_list)
        rvChatRecordList.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        rvChatRecordList.adapter = adapter

        var headerTitle = ""
        val tvRecordNumber = findViewById<TextView>(id.tv_record_number)
        // The count comes from the raw records, so it is shown even when the lookup below fails
        // and the list stays empty.
        tvRecordNumber.text = getString(R.string.str_format_record_number, data.records.size)
        tvRecordNumber.visibility = View.VISIBLE
        if (data.isGroup) {
            // For an unknown group, the early return skips the final setHeaderTitle, so the blank
            // title is set here and the list stays empty.
            val chatGroupData = ChatGroupManager.getChatGroup(data.conversationId) ?: run {
                setHeaderTitle(headerTitle)
                return
            }
            headerTitle = chatGroupData.name
            // Type 2 becomes each row's special-group flag, and group rows get an empty avatar
            // string.
            val isSpecialGroup = chatGroupData.type == 2

            // Each record's body must be an EMTextMessageBody, and any other body type makes this
            // cast throw.
            val chatRecordData = data.records.map {
                ChatRecordBean(data.conversationId, it.msgId, true, isSpecialGroup, "",
                        headerTitle, (it.body as EMTextMessageBody).message)
            }
            adapter.replaceAllData(chatRecordData)
        } else {
            // 以 "sysa_" 开头的会话属于应用
            if (data.conversationId.startsWith("sysa_")) {
                val appData = AppManager.getAppData(data.conversationId)
                if (appData != null) {
                    headerTitle = appData.appName
                    val chatRecordData = data.records.map {
                        // The app's message logo is used first, and its general logo only when
                        // that is null.
                        ChatRecordBean(data.conversationId, it.msgId, false, false,
                                appData.appMessageLogo ?: appData.appLogo, headerTitle,
                                (it.body as EMTextMessageBody).message)
                    }
                    adapter.replaceAllData(chatRecordData)
                }
            } else {
                val contactData = ContactManager.getContact(data.conversationId)
                if (contactData != null) {
                    headerTitle = contactData.name
                    val chatRecordData = data.records.map {
                        ChatRecordBean(data.conversationId, it.msgId, false, false,
                                contactData.avatar, headerTitle,
                                (it.body as EMTextMessageBody).message)
                    }
                    adapter.replaceAllData(chatRecordData)
                }
            }
        }
        setHeaderTitle(headerTitle)
    }
}
