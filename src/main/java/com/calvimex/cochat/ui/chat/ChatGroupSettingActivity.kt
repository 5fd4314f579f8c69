/*
 * Builds the settings screen for one group chat, found by the conversation id passed in the intent
 * and loaded from the local group store. showData renders the group name, its notice and the first
 * six members in a six-column grid. The name and notice rows open an editor for a result, and
 * onActivityResult sends the edited value through chatGroupModel. updateAction then saves the
 * reply, redraws the screen and posts a notice message to the conversation. The exit row asks for
 * confirmation and calls exitGroup, and exitAction then removes the local group and its
 * conversation. Groups of type 2 get a read-only view with no exit row.
 */
package com.calvimex.cochat.ui.chat

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import com.calvimex.cochat.util.ResourcesFlusher
import android.support.v7.widget.GridLayoutManager
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.calvimex.appbase.network.ErrorMsg
import com.calvimex.appbase.network.LiveDataListener
import com.calvimex.appbase.network.LiveDataListenerCallback
import com.calvimex.appbase.network.SimpleSubscriber
import com.calvimex.appbase.view.GridLayoutDecoration
import com.calvimex.appbase.view.ProgressDialogHandler
import com.calvimex.cochat.R.id
import com.calvimex.cochat.adapter.GroupMemberAdapter
import com.calvimex.cochat.base.CBaseActivity
import com.calvimex.cochat.base.chat.ChatMsgManager
import com.calvimex.cochat.base.event.GroupDestroyEvent
import com.calvimex.cochat.bean.CompanyGroupInfoBean2
import com.calvimex.cochat.bean.NoticeMessageBean
import com.calvimex.cochat.db.entity.ChatGroup
import com.calvimex.cochat.db.entity.Contact
import com.calvimex.cochat.db.manager.ChatGroupManager
import com.calvimex.cochat.db.manager.ContactManager
import com.calvimex.cochat.db.manager.MemberManager
import com.calvimex.cochat.model.ChatGroupModel
import com.calvimex.cochat.network.RequestService
import com.calvimex.cochat.network.ServerResponse
import com.calvimex.cochat.network.StateFilter
import com.calvimex.cochat.ui.EditInfoActivity
import com.hyphenate.chat.EMClient
import com.hyphenate.chat.EMConversation
import com.smartcloud.cochat.R
import kotlinx.android.synthetic.main.activity_chat_setting_group.*

import java.math.BigDecimal

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ChatGroupSettingActivity : CBaseActivity(), View.OnClickListener {

    override fun getLayoutId(): Int
        = R.layout.activity_chat_setting_group

    /**
     * Set once in initView from the intent extra and used as the key for every lookup and notice
     * message.
     */
    private lateinit var easemobId: String
    /**
     * Reloaded in updateAction after each successful save, so later requests use the fresh record.
     */
    private var chatGroup: ChatGroup? = null

    val chatGroupModel: ChatGroupModel by lazy {
        registerViewModel(ChatGroupModel::class.java)
    }
    /**
     * Holds the parameters of the last update request; updateAction reads it after the reply to
     * tell a name change from a notice change, so it must not be cleared while a request is
     * pending.
     */
    private var currentParam: MutableMap<String, String> = mutableMapOf()
    private lateinit var progressDialog: ProgressDialogHandler
    private lateinit var adapter: GroupMemberAdapter

    override fun initView(savedInstanceState: Bundle?) {
        registerEventBus(this)
        adapter = GroupMemberAdapter(this)
        // Closes the screen when the conversation id is missing or empty.
        if (intent.getStringExtra("easeMobConversation").isNullOrEmpty()) { finish(); return } else {
            easemobId = intent.getStringExtra("easeMobConversation")
        }

        chatGroup = ChatGroupManager.getChatGroup(easemobId)
        if (chatGroup == null) finish() else {
            showData(chatGroup!!)
        }

        rv_group_member.layoutManager = GridLayoutManager(this, 6)
        // Converts 16 dp to pixels and rounds up, e.g. density 2.625 gives 42.0 and then 42, while
        // density 1.33 gives 21.28 and then 22.
        val spacingPix =
            BigDecimal((16 * resources.displayMetrics.density).toDouble()).setScale(0, BigDecimal.ROUND_UP)
                .toInt()
        rv_group_member
            .addItemDecoration(GridLayoutDecoration(spacingPix, 0, spacingPix, spacingPix))
        rv_group_member.adapter = adapter

        setViewsOnclickListener(
            this,
            btn_group_name,
            btn_group_qrcode,
            btn_group_member,
            btn_group_notice,
            btn_group_record,
            btn_group_exit
        )
        // Touches on the member grid are handed to the member row, so tapping the grid behaves
        // like tapping that row.
        rv_group_member.setOnTouchListener(View.OnTouchListener { _, me ->
            return@OnTouchListener btn_group_member.onTouchEvent(me)
        })

        updateAction = LiveDataListener(this, object : LiveDataListenerCallback<Any?> {
            override fun onSuccess(data: Any?) {
                // Progress message 2 is sent on every completion, success or failure, to match the
                // 1 sent when the request started.
                val t = data as CompanyGroupInfoBean2?
                progressDialog.sendEmptyMessage(2)
                t?.let {
                    ChatGroupManager.saveGroupInfo(t)
                    // The group was just stored by saveGroupInfo, so reading it back by the same
                    // id is expected to succeed.
                    val cg = ChatGroupManager.getChatGroup(easemobId)!!
                    chatGroup = cg
                    showData(cg)
                    ChatMsgManager.SingletonHolder.INSTANCE.sendNoticeMsg(easemobId, EMConversation.EMConversationType.GroupChat,
                        NoticeMessageBean().apply {
                            id = easemobId
                            message = getString(
                                R.string.str_format_notice_group_update_name,
                                MemberManager.currentLoginMember?.name ?: "", t.name
                            )
                            // 根据name/content是否为空判断是哪个修改
                            action = if (currentParam["name"].isNullOrEmpty()) 104 else 103
                            // An empty name parameter means the request changed the notice, so the
                            // reply's content and action 104 are sent; otherwise the new name and
                            // action 103 are sent.
                            this.data = if (currentParam["name"].isNullOrEmpty()) t.content else t.name
                        })
                    // Adds a notice to the local conversation as well, using the same formatted
                    // text as the message sent above.
                    ChatMsgManager.SingletonHolder.INSTANCE.insertNoticeMsg(easemobId, EMConversation.EMConversationType.GroupChat
                        , getString(R.string.str_format_notice_group_update_name
                            ,MemberManager.currentLoginMember?.name ?: "", t.name)
                        , t.companyId, null)
                    // Lets the calling screen know the group info changed.
                    setResult(Activity.RESULT_OK)
                }
            }

            override fun onFail(error: ErrorMsg?) {
                progressDialog.sendEmptyMessage(2)
                error?.run {
                    showToast(msg)
                }
            }
        })
        exitAction = LiveDataListener(this, object : LiveDataListenerCallback<Any?> {
            override fun onSuccess(data: Any?) {
                progressDialog.sendEmptyMessage(2)
                // Removes the local group record and then its conversation before returning to the
                // main screen and closing this one.
                ChatGroupManager.delete(chatGroup!!)
                EMClient.getInstance().chatManager().deleteConversation(chatGroup!!.easemobId, false)
                startActivity(ResourcesFlusher.mainIntent(this@ChatGroupSettingActivity))
                finish()
            }

            override fun onFail(error: ErrorMsg?) {
                progressDialog.sendEmptyMessage(2)
                error?.run {
                    showToast(msg)
                }
            }
        })
        progressDialog = ProgressDialogHandler(this, getString(R.string.str_hint_loading), null, false)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results other than RESULT_OK are ignored, so cancelling an edit sends nothing.
        if (resultCode == Activity.RESULT_OK)
            when (requestCode) {
                REQ_GROUP_NAME -> {
                    val req_data = data?.getStringExtra("req_data")
                    // An empty or missing result sends no request.
                    if (!req_data.isNullOrEmpty()) {
                        progressDialog.sendEmptyMessage(1)
                        // Each request starts from an empty map holding only group_id and the one
                        // changed field, which is what updateAction relies on.
                        currentParam.clear()
                        currentParam["group_id"] = chatGroup!!.groupId!!.toString()
                        currentParam["name"] = req_data
                        // Passes a copy of the map here, but the map itself in the notice branch
                        // below.
                        chatGroupModel.updateGroupInfo(currentParam.toMap(), updateAction)
                    }
                }
                REQ_NOTICE -> {
                    val req_data = data?.getStringExtra("req_data")
                    if (!req_data.isNullOrEmpty()) {
                        progressDialog.sendEmptyMessage(1)
                        currentParam.clear()
                        currentParam["group_id"] = chatGroup!!.groupId!!.toString()
                        currentParam["content"] = req_data
                        chatGroupModel.updateGroupInfo(currentParam, updateAction)
                    }
                }
                // Redraws after member management so the count and the grid reflect any changes,
                // because showData reads members again.
                REQ_MEMBER -> {
                    chatGroup?.run {
                        showData(this)
                    }
                }
            }

    }

    override fun onClick(v: View) {
        when (v) {
            // 修改群聊名称
            btn_group_name -> {
                // Type 2 groups cannot be renamed, and the notice branch below applies the same
                // rule.
                if (chatGroup!!.type == 2) return
                startActivityForResult(Intent(this, EditInfoActivity::class.java).apply {
                    putExtra("req_update_data", REQ_GROUP_NAME)
                    putExtra("req_current_data", tv_group_name.text.toString())
                    // The name may not be left empty, while the notice editor below allows an
                    // empty value.
                    putExtra("allow_null", false)
                }, REQ_GROUP_NAME)
            }
            // 修改群公告
            btn_group_notice -> {
                if (chatGroup!!.type == 2) return
                startActivityForResult(Intent(this, EditInfoActivity::class.java).apply {
                    putExtra("req_update_data", REQ_NOTICE)
                    putExtra("req_current_data", tv_group_notice_value.text.toString())
                    putExtra("allow_null", true)
                }, REQ_NOTICE)
            }
            // 群成员管理
            btn_group_member -> {
                // Type 2 groups open the member screen in read-only mode.
                val editable = chatGroup?.type != 2
                startActivityForResult(Intent(this, ChatGroupMemberManageActivity::class.java).apply {
                    putExtra("uidGroup", chatGroup!!.groupId!!)
                    putExtra("editable", editable)
                }, REQ_MEMBER)
            }
            // 聊天记录
            btn_group_record -> {
                startActivity(Intent(this, ChatRecordActivity::class.java).apply {
                    putExtra("easeMobAccount", easemobId)
                    putExtra("chatType", 2)
                })
            }
            // 退出按钮
            btn_group_exit -> {
                AlertDialog.Builder(this).setTitle("警告")
                    .setMessage("确认要退出吗")
                    .setPositiveButton(getString(R.string.str_exit))
                    { _, _ ->
                        progressDialog.sendEmptyMessage(1)
                        // The exit request goes to the configured URL, passes only replies
                        // accepted by StateFilter and reports to exitAction.
                        val statefulService = RequestService.getStatefulService(MemberManager.configUrl)
                        chatGroupModel.toSubscribe(
                            statefulService.exitGroup(
                                chatGroupModel.flatParameters(mapOf("group_id" to chatGroup!!.groupId!!.toString()))
                            ).filter(StateFilter()),
                            SimpleSubscriber(exitAction)
                        )
                    }
                    .setNegativeButton(getString(R.string.cancel), null)
                    .show()
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onGroupDestroyed(event: GroupDestroyEvent) {
        // Reacts only to events for the group shown here. Reason 1 means this user was removed,
        // reason 2 means the owner dissolved the group, and any other reason shows a generic
        // error. The screen shows a toast only and stays open.
        if (event.easemobId == chatGroup?.easemobId ?: "") showToast(
            when (event.reason) {
                1 -> getString(R.string.str_format_notice_group_kicked, chatGroup?.name)
                2 -> "群主已解散此群聊"
                else -> getString(R.string.err_unknown)
            }
        )
    }

    override fun onDestroy() {
        // Unregisters the subscriber registered at the start of initView so events stop reaching a
        // destroyed screen.
        unregisterEventBus(this)
        super.onDestroy()
    }

    /**
     * 显示界面数据
     */
    fun showData(t: ChatGroup) {
        findViewById<TextView>(id.tv_group_name).text = t.name
        // With no notice, the label shows a placeholder and the value view is left unchanged.
        // Otherwise the label is cleared and the value view shows the notice.
        if (t.desc.isNullOrEmpty()) {
            findViewById<TextView>(id.tv_group_notice).text = getString(R.string.str_null_value)
        } else {
            findViewById<TextView>(id.tv_group_notice).text = ""
            findViewById<TextView>(id.tv_group_notice_value).text = t.desc
            findViewById<TextView>(id.tv_group_notice_value).visibility = View.VISIBLE
        }
        val memberList: List<Contact>
        // 企业群，加载企业通讯录
        if (t.type == 2) {
            findViewById<TextView>(id.tv_group_name).setCompoundDrawables(null, null, null, null)
            findViewById<TextView>(id.tv_group_notice).setCompoundDrawables(null, null, null, null)
            memberList = ContactManager.getAllContacts()
            val size = memberList.size
            setHeaderTitle(getString(R.string.str_chat_setting) + "(${size})")
            findViewById<TextView>(id.tv_group_member_value).text =
                getString(R.string.str_format_people_number, size.toString())
            // The header and count use the full list, but the grid shows at most six entries, e.g.
            // 9 members give a count of 9 and six avatars.
            adapter.replaceAllData(if (memberList.size > 6) memberList.take(6) else memberList)
            findViewById<LinearLayout>(id.btn_group_exit).visibility = View.GONE
        }
        // 普通群，加载群成员
        else {
            memberList = ChatGroupManager.getChatGroupContacts(t.groupId!!)
            val size = memberList.size
            setHeaderTitle(getString(R.string.str_chat_setting) + "(${size})")
            findViewById<TextView>(id.tv_group_member_value).text =
                getString(R.string.str_format_people_number, size.toString())
            adapter.replaceAllData(if (memberList.size > 6) memberList.take(6) else memberList)
        }
    }

    /**
     * Request codes that let onActivityResult tell which editor or screen returned.
     */
    companion object {
        private const val REQ_GROUP_NAME = 0x3001
        private const val REQ_NOTICE = 0x3002
        private const val REQ_MEMBER = 0x5015
    }

    /**
     * Both listeners are created in initView before any request can be sent.
     */
    private lateinit var updateAction: LiveDataListener<CompanyGroupInfoBean2>
    private lateinit var exitAction: LiveDataListener<ServerResponse<Any?>>

}
