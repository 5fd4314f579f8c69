/*
 * Shows the members of one chat group and lets the group admin add members through a contact
 * picker or remove them through a selection mode. initView loads the group named by the intent,
 * sets up the list adapter and two LiveDataListener callbacks, then draws the list with
 * showMember. Adding goes out through startActivityForResult and comes back in onActivityResult,
 * which posts addGroupUsers; removing turns on adapter.showSelect, and the confirm view posts
 * removeGroupUsers. On success each callback edits chatGroup.members, saves the group, redraws the
 * list and sends a notice message to the group conversation. adapter.showSelect is the shared mode
 * flag that the click, back and callback paths all read and reset.
 */
package com.calvimex.cochat.ui.chat

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.calvimex.cochat.util.ResourcesFlusher
import android.support.v7.appcompat.R.attr
import android.support.v7.view.menu.MenuPopupHelper
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.PopupMenu
import android.view.Gravity
import android.view.View

import com.calvimex.appbase.adapter.SimpleRvAdapter
import com.calvimex.appbase.network.ErrorMsg
import com.calvimex.appbase.network.LiveDataListener
import com.calvimex.appbase.network.LiveDataListenerCallback
import com.calvimex.appbase.network.SimpleSubscriber
import com.calvimex.appbase.utils.JsonUtil
import com.calvimex.appbase.view.ProgressDialogHandler
import com.calvimex.cochat.adapter.ChatGroupMemberAdapter
import com.calvimex.cochat.base.CBaseActivity
import com.calvimex.cochat.base.chat.ChatMsgManager
import com.calvimex.cochat.bean.ChatGroupUser
import com.calvimex.cochat.bean.NoticeMessageBean
import com.calvimex.cochat.bean.SelectContactBean
import com.calvimex.cochat.bean.SelectContactResultBean
import com.calvimex.cochat.db.entity.ChatGroup
import com.calvimex.cochat.db.manager.ChatGroupManager
import com.calvimex.cochat.db.manager.ContactManager
import com.calvimex.cochat.db.manager.MemberManager
import com.calvimex.cochat.model.ChatGroupModel
import com.calvimex.cochat.network.RequestService
import com.calvimex.cochat.network.SimpleFlatMapConverter
import com.calvimex.cochat.network.StateFilter
import com.hyphenate.chat.EMConversation
import com.smartcloud.cochat.R
import io.reactivex.Observable
import kotlinx.android.synthetic.main.activity_chat_setting_group_member.*

class ChatGroupMemberManageActivity : CBaseActivity(), View.OnClickListener {
    // Group id read from the "uidGroup" extra; -1 means the extra was missing.
    var chatGroupId: Long = -1
    private lateinit var progressDialog: ProgressDialogHandler

    private var chatGroup: ChatGroup? = null
    // Read from the "editable" extra (default true); showMember also requires the current user to
    // be admin before showing the menu button.
    private var editable: Boolean = true

    private val chatGroupModel by lazy { registerViewModel(ChatGroupModel::class.java) }
    private lateinit var memberUpdateAction: LiveDataListener<List<ChatGroupUser>>
    private lateinit var memberRemoveAction: LiveDataListener<List<Long>>

    private lateinit var adapter: ChatGroupMemberAdapter

    override fun getLayoutId(): Int = R.layout.activity_chat_setting_group_member

    override fun initView(savedInstanceState: Bundle?) {
        chatGroupId = intent.getLongExtra("uidGroup", -1)
        chatGroup = ChatGroupManager.getChatGroup(chatGroupId)
        // With no id or no locally stored group, the activity closes before any view or listener
        // is set up, so the later chatGroup!! uses rely on this check.
        if (chatGroupId == -1L || chatGroup == null) {
            finish()
            return
        }

        editable = intent.getBooleanExtra("editable", true)
        adapter = ChatGroupMemberAdapter(this)
        adapter.showSelect = false
        adapter.showDesc = true
        adapter.onItemClickListener = object : SimpleRvAdapter.OnItemClickListener<Any?> {
            override fun onClick(v: View?, o: Any?, position: Int) {
                // Every item is a SelectContactBean built in showMember, so this cast holds for
                // the list this activity fills.
                val bean = o as SelectContactBean

                // In selection mode a tap toggles the item's checkmark and refreshes the confirm
                // count; outside it, type-1 entries open that user's profile.
                if (adapter.showSelect) {
                    bean.isSelected = !bean.isSelected
                    adapter.notifyItemChanged(position)

                    updateSelectHint()
                } else if (bean.type == 1) {
                    startActivity(ResourcesFlusher.userInfoIntent(this@ChatGroupMemberManageActivity, bean.dataId))
                }
            }
        }

        val layoutManager = LinearLayoutManager(this)
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        rv_group_member.layoutManager = layoutManager
        rv_group_member.adapter = adapter

        // Receives the list of added users from the add request chain in onActivityResult.
        memberUpdateAction = LiveDataListener(this, object : LiveDataListenerCallback<Any?> {
            override fun onSuccess(o: Any?) {
                val users = o as List<ChatGroupUser>?
                progressDialog.sendEmptyMessage(2)
                // Marks the result OK on any success, so the caller sees a membership change even
                // if the payload is null.
                setResult(Activity.RESULT_OK)
                if (users != null) {
                    //refresh member list
                    view_group_member_manage.visibility = View.GONE
                    adapter.showSelect = false

                    // Appends the new uids and then removes duplicates, e.g. members [1,2] plus
                    // added [2,3] gives [1,2,2,3] and then [1,2,3].
                    chatGroup!!.members.apply {
                        addAll(users.map {
                            it.uid
                        })

                        distinct().let { clear(); addAll(it) }
                    }
                    // The updated group is saved before the list is redrawn, because showMember
                    // reloads group contacts from ChatGroupManager by group id.
                    ChatGroupManager.update(chatGroup!!)
                    showMember(chatGroup!!)

                    //notify others
                    val notice = getString(R.string.str_format_notice_group_invite,
                            MemberManager.currentLoginMember?.name ?: "",
                            users.joinToString(separator = "、") { it.name })
                    // Sends the notice to the group conversation and also inserts it locally, so
                    // the sender sees the same text as other members.
                    ChatMsgManager.SingletonHolder.INSTANCE.sendNoticeMsg(chatGroup!!.easemobId,
                            EMConversation.EMConversationType.GroupChat,
                            NoticeMessageBean().apply {
                                id = chatGroup!!.easemobId
                                action = 101
                                data = users
                                message = notice
                            })

                    ChatMsgManager.SingletonHolder.INSTANCE.insertNoticeMsg(chatGroup!!.easemobId,
                            EMConversation.EMConversationType.GroupChat, notice, chatGroup!!.referCompanyId, null)
                }
            }

            // Sends the same progress code 2 as the success path, so the dialog state is reset
            // either way.
            override fun onFail(errorMsg: ErrorMsg?) {
                progressDialog.sendEmptyMessage(2)
                if (errorMsg != null)
                    showToast(errorMsg.msg)

                //recover membership information.
                showMember(chatGroup!!)
            }
        })

        // Receives the removed uid list, which the request chain in onClick substitutes for the
        // server response.
        memberRemoveAction = LiveDataListener(this, object : LiveDataListenerCallback<Any?> {
            override fun onSuccess(removeUids: Any?) {
                val removes = removeUids as List<Long>?
                progressDialog.sendEmptyMessage(2)
                setResult(Activity.RESULT_OK)
                if (removes != null) {
                    //refresh member list
                    view_group_member_manage.visibility = View.GONE
                    btn_group_member_menu.visibility = View.VISIBLE
                    adapter.showSelect = false

                    // Drops every removed uid from the group's member list in place.
                    chatGroup!!.members.removeAll {
                        removes.contains(it)
                    }
                    ChatGroupManager.update(chatGroup!!)
                    showMember(chatGroup!!)

                    //notify others
                    val notice = getString(R.string.str_format_notice_group_kick,
                            MemberManager.currentLoginMember?.name ?: "",
                            removes.map {
                                // Removed users with no stored contact map to an empty name and
                                // are filtered out, so the joined text has no blank entries
                                // between separators.
                                ContactManager.getContact(it)?.name ?: ""
                            }.filter {
                                !it.isNullOrEmpty()
                            }.joinToString(separator = "、"))
                    ChatMsgManager.SingletonHolder.INSTANCE.sendNoticeMsg(chatGroup!!.easemobId,
                            EMConversation.EMConversationType.GroupChat,
                            NoticeMessageBean().apply {
                                id = chatGroup!!.easemobId
                                action = 102
                                data = removes
                                message = notice
                            })

                    ChatMsgManager.SingletonHolder.INSTANCE.insertNoticeMsg(chatGroup!!.easemobId,
                            EMConversation.EMConversationType.GroupChat, notice, chatGroup!!.referCompanyId, null)
                }
            }

            override fun onFail(errorMsg: ErrorMsg?) {
                progressDialog.sendEmptyMessage(2)
                btn_group_member_menu.visibility = View.VISIBLE
                if (errorMsg != null)
                    showToast(errorMsg.msg)

                //recover membership information.
                showMember(chatGroup!!)
            }
        })

        // Only the menu button and the remove-confirm view route through onClick.
        setViewsOnclickListener(this, btn_group_member_menu, tv_group_member_remove)

        showMember(chatGroup!!)

        // Created last, but it is only used from callbacks and click handlers that run after
        // initView returns.
        progressDialog = ProgressDialogHandler(this,
                getString(R.string.str_hint_loading),
                null, false)
    }

    // Returns true only outside selection mode; leaving selection mode restores the menu button
    // and reloads the list, which brings back the user's own entry.
    override fun onHeaderBack(): Boolean {
        if (adapter.showSelect) {
            view_group_member_manage.visibility = View.GONE
            btn_group_member_menu.visibility = View.VISIBLE
            adapter.showSelect = false

            showMember(chatGroup!!)
        } else {
            return true
        }
        return false
    }

    // Same exit from selection mode as onHeaderBack; the activity closes only when selection mode
    // is off.
    override fun onBackPressed() {
        if (adapter.showSelect) {
            view_group_member_manage.visibility = View.GONE
            btn_group_member_menu.visibility = View.VISIBLE
            adapter.showSelect = false

            showMember(chatGroup!!)
        } else {
            super.onBackPressed()
        }
    }

    override fun onClick(v: View) {
        when (v) {
            btn_group_member_menu -> {
                val menu = PopupMenu(this,
                        v, 0, attr.popupMenuStyle, 0)
                menu.gravity = Gravity.END
                menu.menuInflater.inflate(R.menu.group_member_manage, menu.menu)
                menu.setOnMenuItemClickListener {
                    when (it.itemId) {
                        R.id.group_member_add -> {
                            // Passes the current member uids to the picker, so it knows who is
                            // already in the group.
                            val members = ChatGroupManager.getChatGroupContacts(chatGroupId)
                                    .map {
                                        it.uid
                                    }
                            // Request code 20488 must match the branch in onActivityResult.
                            startActivityForResult(ResourcesFlusher.selectMemberIntent(this,
                                    members.toLongArray(), false),
                                    20488)
                        }

                        R.id.group_member_remove -> {
                            btn_group_member_menu.visibility = View.GONE
                            tv_group_member_manage.text = getString(R.string.str_member_remove)
                            view_group_member_manage.visibility = View.VISIBLE
                            //remove current member from selectable list.
                            val currentUid = MemberManager.currentLoginMember!!.uid
                            val position: Int = adapter.mData.indexOfFirst {
                                (it as SelectContactBean).dataId == currentUid
                            }
                            // indexOfFirst gives -1 when the user is not listed, and then nothing
                            // is removed.
                            if (position != -1) adapter.removeData(position)

                            adapter.showSelect = true
                        }
                    }

                    true
                }
                try {
                    // Reads PopupMenu's private mPopup field to force icons to show; if this
                    // fails, the stack trace is printed and the menu still shows without icons.
                    val mPopup = menu.javaClass.getDeclaredField("mPopup")
                    mPopup.isAccessible = true
                    val mMenuPopupHelper = mPopup.get(menu) as MenuPopupHelper
                    mMenuPopupHelper.setForceShowIcon(true)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                menu.show()
            }

            tv_group_member_remove -> {
                val members = adapter.getSelectContacts().map {
                    it.dataId
                }
                // With nothing selected, no request is made and no progress is shown.
                if (members.isEmpty()) return
                val observable = RequestService.getStatefulService(MemberManager.configUrl)
                        .removeGroupUsers(chatGroupModel.flatParameters(mapOf(
                                "group_id" to chatGroupId.toString(),
                                "users" to JsonUtil.toJson(members.map { it.toString() }))))
                        .filter(StateFilter())
                        .flatMap { Observable.just(members) }
                // Progress code 1 is sent before subscribing, and each callback path sends 2 when
                // it finishes.
                progressDialog.sendEmptyMessage(1)
                chatGroupModel.toSubscribe(observable, SimpleSubscriber(memberRemoveAction))
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                20488 -> {
                    val currentMember = MemberManager.currentLoginMember!!
                    val result: ArrayList<SelectContactResultBean>? = data?.getParcelableArrayListExtra("intent_extra_select_member")
                    // An empty or missing picker result returns before any progress is shown.
                    if (result.isNullOrEmpty()) return

                    progressDialog.sendEmptyMessage(1)
                    // Drops the current user from the picked ids before sending them.
                    val users = result.filter {
                        it.id != currentMember.uid
                    }.map {
                        it.id
                    }
                    chatGroupModel.toSubscribe(
                            RequestService.getStatefulService(MemberManager.configUrl)
                                    .addGroupUsers(chatGroupModel.flatParameters(mapOf(
                                            "group_id" to chatGroupId.toString(),
                                            "users" to JsonUtil.toJson(users))))
                                    .filter(StateFilter())
                                    .flatMap(SimpleFlatMapConverter()),
                            SimpleSubscriber(memberUpdateAction))
                }
            }
        }
    }

    fun showMember(chatGroup: ChatGroup) {
        // The menu button is visible only when editing is allowed and the logged-in uid equals the
        // admin; with no logged-in member, -1 is compared instead.
        btn_group_member_menu.visibility = if (editable
                && chatGroup.admin == (MemberManager.currentLoginMember?.uid
                ?: -1)) View.VISIBLE else View.GONE

        // For group type 2 the list shows every stored contact; for other types it shows only that
        // group's contacts.
        val allMember = if (chatGroup.type == 2) {
            ContactManager.getAllContacts()
        } else {
            ChatGroupManager.getChatGroupContacts(chatGroup.groupId)
        }

        adapter.adminId = chatGroup.admin

        // Rebuilds all rows as type-1 beans, and only the admin's row gets the admin label as its
        // description.
        adapter.replaceAllData(allMember.map {
            SelectContactBean(1, it.uid,
                    it,
                    if (it.uid == chatGroup.admin) getString(R.string.str_group_admin)
                    else "")
        })
        // With 5 members the title is the member label followed by "(5)"; with none, it is the
        // label alone.
        tv_group_member_manage.text = "${getString(R.string.str_group_member)}${
        if (allMember.isNotEmpty()) "(${allMember.size})" else ""}"

        // Called after every rebuild so the confirm text matches the new list.
        updateSelectHint()
    }

    fun updateSelectHint() {
        //update select count hint.
        tv_group_member_remove.text = if (adapter.getSelectContacts().isEmpty())
            // With 3 rows selected the text is the confirm string followed by "(3)"; with none, it
            // is the plain confirm string.
            getString(R.string.confirm)
        else "${getString(R.string.confirm)}(${adapter.getSelectContacts().size})"
    }
}
