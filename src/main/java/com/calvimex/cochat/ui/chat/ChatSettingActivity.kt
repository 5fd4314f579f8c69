/*
 * Settings screen for a one-to-one chat, keyed by the easeMobAccount extra and resolved to a
 * locally stored Contact before any view is bound. Its three buttons open the contact's profile,
 * the chat record screen or a member picker. The picker's result comes back through
 * onActivityResult, which builds a default group name, creates the group through ChatGroupModel
 * and stores it. It then sends and inserts an invitation notice, opens the new group chat and
 * closes this screen. prepareOnCreate runs before initView, and initView stops early when the
 * screen is already finishing.
 */
package com.calvimex.cochat.ui.chat

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.calvimex.cochat.util.ResourcesFlusher
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.calvimex.appbase.imageloader.ImageLoaderUtil
import com.calvimex.appbase.network.ErrorMsg
import com.calvimex.appbase.network.LiveDataListener
import com.calvimex.appbase.network.LiveDataListenerCallback
import com.calvimex.appbase.utils.JsonUtil
import com.calvimex.cochat.R.id
import com.calvimex.cochat.base.CBaseActivity
import com.calvimex.cochat.base.chat.ChatMsgManager
import com.calvimex.cochat.bean.CompanyGroupInfoBean2
import com.calvimex.cochat.bean.NoticeMessageBean
import com.calvimex.cochat.bean.SelectContactResultBean
import com.calvimex.cochat.db.entity.Contact
import com.calvimex.cochat.db.manager.ChatGroupManager
import com.calvimex.cochat.db.manager.ContactManager
import com.calvimex.cochat.db.manager.MemberManager
import com.calvimex.cochat.model.ChatGroupModel
import com.hyphenate.chat.EMConversation
import com.smartcloud.cochat.R

class ChatSettingActivity : CBaseActivity(), View.OnClickListener {
    /**
     * Because of lazy, registerViewModel runs only on first access, which in this code happens
     * only when a group is created.
     */
    private val chatGroupModel: ChatGroupModel by lazy { registerViewModel(ChatGroupModel::class.java) as ChatGroupModel }
    /**
     * Assigned in prepareOnCreate only when the contact exists, and initView and onClick read it,
     * so both rely on the isFinishing check.
     */
    lateinit var contact: Contact
    lateinit var easemobId: String

    override fun getLayoutId(): Int {
        return R.layout.activity_chat_setting
    }

    override fun prepareOnCreate() {
        if (intent.hasExtra("easeMobAccount")) {
            easemobId = intent.getStringExtra("easeMobAccount")
            if (easemobId.isEmpty()) {
                finish()
            }

            val contactData = ContactManager.getContact(easemobId)
            if (contactData == null) {
                finish()
            } else {
                contact = contactData
            }
        } else {
            finish()
        }
    }

    override fun initView(savedInstanceState: Bundle?) {
        // This check protects the lateinit fields: when prepareOnCreate called finish, contact may
        // never have been assigned.
        if (isFinishing) return
        findViewById<TextView>(id.tv_name).text = contact.name
        ImageLoaderUtil.getInstance().loadImageCorners(this, findViewById<ImageView>(id.avatar_img), contact.avatar)

        val btnUserInfo = findViewById<LinearLayout>(id.btn_user_info)
        val btnAddMember = findViewById<LinearLayout>(id.btn_add_member)
        val btnUserChatRecord = findViewById<LinearLayout>(id.btn_user_chat_record)
        setViewsOnclickListener(this, btnUserInfo, btnAddMember, btnUserChatRecord)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 20488 is the request code sent by the add-member click, and any other result is ignored.
        if (resultCode == Activity.RESULT_OK && requestCode == 20488) {
            val members: ArrayList<SelectContactResultBean>? = data!!.getParcelableArrayListExtra("intent_extra_select_member")
            if (members != null && members.isNotEmpty()) {
                val loginMemberData = MemberManager.currentLoginMember!!
                // The current user is removed from the ids sent to createGroup, and if nobody else
                // was picked, nothing happens.
                val memberIds = members.filter { it.id != loginMemberData.uid }.map { it.id }
                if (memberIds.isNotEmpty()) {
                    // 用前几位成员的名字拼成默认群名
                    val memberNames = memberIds.take(5).map {
                        // Only the first five picks are named, and ids with no local contact or an
                        // empty name are dropped, so the list can hold fewer than five names.
                        ContactManager.getContact(it)?.name ?: ""
                    }.filter { it.isNotEmpty() }.toMutableList()
                    memberNames.add(0, loginMemberData.name)
                    // The creator's name was put first. For example, creator Me with picks A, B
                    // and C gives four names, so the name is Me、A、B followed by 等人的群聊. With only A
                    // picked, it is Me、A followed by 的群聊.
                    val groupName = if (memberNames.size > 3) {
                        memberNames.take(3).joinToString("、") + "等人的群聊"
                    } else {
                        memberNames.joinToString("、") + "的群聊"
                    }

                    chatGroupModel.createGroup(groupName, memberIds, LiveDataListener(this, object : LiveDataListenerCallback<CompanyGroupInfoBean2> {
                        override fun onFail(msg: ErrorMsg?) {
                            if (msg != null) {
                                showToast(msg.msg)
                            }
                        }

                        override fun onSuccess(data: CompanyGroupInfoBean2?) {
                            if (data != null) {
                                ChatGroupManager.saveGroupInfo(data)
                                // 向群组发送入群邀请通知
                                val memberNotify = memberNames.drop(1).run {
                                    if (this.size > 2) {
                                        this.take(2).joinToString("、") + "等人"
                                    } else {
                                        this.joinToString("、")
                                    }
                                }
                                // memberNames[0] is the creator's name, inserted at index 0 above.
                                val inviteMsg = getString(R.string.str_format_notice_group_invite, memberNames[0], memberNotify)
                                // The notice goes to the new group's conversation and carries the
                                // created group's info as JSON in its data field.
                                ChatMsgManager.SingletonHolder.INSTANCE
                                        .sendNoticeMsg(data.easemobId, EMConversation.EMConversationType.GroupChat, NoticeMessageBean().apply {
                                            this.id = data.easemobId
                                            this.message = inviteMsg
                                            this.action = 100   // 群组被邀请加入
                                            this.data = JsonUtil.toJson(data)
                                        })
                                // 在本地插入一条邀请通知
                                ChatMsgManager.SingletonHolder.INSTANCE.insertNoticeMsg(data.easemobId,
                                        EMConversation.EMConversationType.GroupChat,
                                        inviteMsg, loginMemberData.companyId, null)
                                // 跳转聊天界面
                                startActivity(ResourcesFlusher.chatIntent(this@ChatSettingActivity, data.easemobId, 2))
                                // Finishing here removes this settings screen from the back stack,
                                // so leaving the new group chat does not return to it.
                                finish()
                            }
                        }
                    }))
                }
            }
        }
    }

    override fun onClick(view: View) {
        when (view) {
            // Each branch compares the clicked view with the view looked up by the same id, so
            // these ids must match the ones registered in initView.
            findViewById<LinearLayout>(id.btn_user_info) -> {
                startActivity(ResourcesFlusher.userInfoIntent(this, contact.uid))
            }
            findViewById<LinearLayout>(id.btn_add_member) -> {
                // The current user's uid and the contact's uid are passed to the picker, and its
                // result comes back under code 20488.
                val selectIds = longArrayOf(MemberManager.currentLoginMember!!.uid, contact.uid)
                startActivityForResult(ResourcesFlusher.selectMemberIntent(this, selectIds, false),
                        20488)
            }
            findViewById<LinearLayout>(id.btn_user_chat_record) -> {
                val intent = Intent(this, ChatRecordActivity::class.java)
                intent.putExtra("easeMobAccount", easemobId)
                intent.putExtra("chatType", 1)
                startActivity(intent)
            }
        }
    }
}
