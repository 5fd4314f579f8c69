/*
 * Hosts ConversationFragment, ContactFragment, AppFragment and MineFragment in one container and
 * switches between them with show and hide instead of replacing them, driven by the bottom
 * navigation bar. On startup, initView registers for EventBus events, builds the fragments, runs a
 * throttled company, contact and group sync and a once-a-day update check, connects HMS push and
 * resets the launcher badge. The overflow menu starts member selection, and its result in
 * onActivityResult creates a group chat, sends a notice to it and opens it. EventBus subscribers
 * react to destroyed groups, invalid tokens and logout, while onResume clears notifications and
 * shows a forced re-login dialog when a stored flag is set. The EventBus registration made in
 * initView is removed in onDestroy.
 */
package com.calvimex.cochat.ui.main

import android.app.Activity
import android.app.Dialog
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.design.widget.BottomNavigationView
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentTransaction
import android.support.v7.app.AlertDialog
import android.support.v7.view.menu.MenuPopupHelper
import android.support.v7.widget.PopupMenu
import android.view.Gravity
import android.view.MenuItem
import android.view.View

import com.calvimex.appbase.IApplication
import com.calvimex.appbase.network.ErrorMsg
import com.calvimex.appbase.network.InvalidTokenEvent
import com.calvimex.appbase.network.LiveDataListener
import com.calvimex.appbase.network.LiveDataListenerCallback
import com.calvimex.appbase.utils.IPreferences
import com.calvimex.appbase.utils.JsonUtil
import com.calvimex.appbase.view.ProgressDialogHandler
import com.calvimex.cochat.base.CBaseActivity
import com.calvimex.cochat.base.CommonNotification
import com.calvimex.cochat.base.chat.ChatManager
import com.calvimex.cochat.base.chat.ChatMsgManager
import com.calvimex.cochat.base.event.GroupDestroyEvent
import com.calvimex.cochat.base.event.GroupUpdateEvent
import com.calvimex.cochat.base.event.LogoutEvent
import com.calvimex.cochat.base.event.RefreshConversationEvent
import com.calvimex.cochat.bean.CompanyGroupInfoBean2
import com.calvimex.cochat.bean.CompanyStructureBean
import com.calvimex.cochat.bean.NoticeMessageBean
import com.calvimex.cochat.bean.SelectContactResultBean
import com.calvimex.cochat.bean.UpdateBean
import com.calvimex.cochat.db.entity.ChatGroup
import com.calvimex.cochat.db.manager.ChatGroupManager
import com.calvimex.cochat.db.manager.CompanyManager
import com.calvimex.cochat.db.manager.ContactManager
import com.calvimex.cochat.db.manager.MemberManager
import com.calvimex.cochat.model.ChatGroupModel
import com.calvimex.cochat.model.CompanyModel
import com.calvimex.cochat.model.DownloadModel
import com.calvimex.cochat.model.UserModel
import com.calvimex.cochat.ui.chat.ChatActivity
import com.calvimex.cochat.ui.chat.ChatGroupSettingActivity
import com.calvimex.cochat.ui.chat.ChatGroupsActivity
import com.calvimex.cochat.ui.main.contact.ContactFragment
import com.calvimex.cochat.ui.push.huawei.HMSPushHelper
import com.hyphenate.EMCallBack
import com.hyphenate.chat.EMClient
import com.hyphenate.chat.EMConversation
import com.smartcloud.cochat.R

import kotlinx.android.synthetic.main.activity_main.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Acts as its own navigation listener, so the bottom bar's item ids map directly to indices of
 * fragments in onNavigationItemSelected.
 */
class MainActivity : CBaseActivity(), BottomNavigationView.OnNavigationItemSelectedListener {

    override fun getLayoutId(): Int = R.layout.activity_main

    /** 处理多Fragment页面切换 */
    var currentTabIndex: Int = 0

    /**
     * These typed references hold the same instances stored in fragments, and initFragments
     * replaces both together.
     */
    var conversationFragment: ConversationFragment? = null
    var contactFragment: ContactFragment? = null
    var appFragment: AppFragment? = null
    var mineFragment: MineFragment? = null

    /**
     * Indexed by tab: 0 conversation, 1 contact, 2 app, 3 mine, matching onNavigationItemSelected
     * and currentTabIndex. Entries stay null until initFragments fills them, and callers
     * dereference them with !!.
     */
    var fragments: Array<Fragment?> = arrayOfNulls(4)

    //BaseViewModels
    private val chatGroupModel by lazy { registerViewModel(ChatGroupModel::class.java) }
    /**
     * Obtained through ViewModelProviders, so it is scoped to this activity, and its requests are
     * tagged with the model's class name via setRequestCancelTag.
     */
    private val companyModel by lazy {
        ViewModelProviders.of(this).get(CompanyModel::class.java).apply {
            setRequestCancelTag<CompanyModel>(CompanyModel::class.java.name)
        }
    }
    private val userModel by lazy {
        ViewModelProviders.of(this).get(UserModel::class.java).apply {
            setRequestCancelTag<UserModel>(UserModel::class.java.name)
        }
    }
    /**
     * Built directly with the activity rather than through ViewModelProviders.
     */
    private val downloadModel by lazy { DownloadModel(this) }

    /**
     * Created lazily on first use by checkUpdate, which sends it message 1 before a manual check
     * and message 2 when either callback returns.
     */
    val progressDialog by lazy {
        ProgressDialogHandler(this, getString(R.string.str_hint_loading), null, false)
    }

    override fun initView(savedInstanceState: Bundle?) {

        // Registering before the rest of setup lets events posted during sync reach the @Subscribe
        // methods; onDestroy unregisters.
        registerEventBus(this)

        // Fragments must exist before the listener is set, because a selection hides and shows
        // entries of fragments with !!.
        initFragments()
        bnv_main.setOnNavigationItemSelectedListener(this)
        // A null tint list keeps each menu icon's own colours instead of tinting them.
        bnv_main.itemIconTintList = null

        // The first call in an activity instance always syncs, because isUpdated starts false.
        updateContact()

        // Passing false applies the 24-hour throttle, so no progress dialog and no "already
        // latest" toast appear.
        checkUpdate(false)

        // connectHMS runs before getHMSToken, each call on the same singleton.
        with(HMSPushHelper.getInstance()) {
            connectHMS(this@MainActivity)
        }

        with(HMSPushHelper.getInstance()) {
            getHMSToken()
        }

        //重置所有未读
        try {
            // Asks the launcher's badge provider to set the badge count to 0 for the splash
            // activity's component. Where the provider is unavailable the call throws, and the
            // empty catch ignores it.
            val bundle = Bundle()
            bundle.putString("package", "com.smartcloud.cochat")
            bundle.putString("class", "com.calvimex.cochat.ui.SplashActivity")
            bundle.putInt("badgenumber", 0)
            IApplication.application.contentResolver.call(
                Uri.parse("content://com.huawei.android.launcher.settings/badge/"),
                "change_badge", null, bundle
            )
        } catch (ex: java.lang.Exception) {
        }
    }

    /**
     * Asks userModel for update info and shows a dialog when versionCode is above 2. With
     * ignoreInterval false the request only runs if at least a day has passed since the stored
     * timestamp. Both success and failure store a new timestamp, so the interval starts again
     * either way.
     */
    fun checkUpdate(ignoreInterval: Boolean) {
        val now = System.currentTimeMillis()
        val isNeedCheckUpdate = if (ignoreInterval) {
            true
        } else {
            val lastCheckTimestamp =
                IPreferences.getInstance(IApplication.application).getLongData("version_last_check_timestamp", -1L)
            // Works in milliseconds: 24*60*60*1000 = 86,400,000. With the default -1, now -
            // 86,400,000 is still >= -1, so the first run always checks.
            now - 24*60*60*1000 >= lastCheckTimestamp
        }
        if (isNeedCheckUpdate) {
            if (ignoreInterval) {
                // Only a manual check shows the loading dialog, but both callbacks send message 2
                // regardless.
                progressDialog.sendEmptyMessage(1)
            }
            userModel.checkUpdate(LiveDataListener(this, object : LiveDataListenerCallback<Any?> {
                override fun onFail(err: ErrorMsg?) {
                    progressDialog.sendEmptyMessage(2)
                    // A failed check also resets the timer, so the next automatic attempt waits
                    // another full day.
                    IPreferences.getInstance(this@MainActivity).saveLongData("version_last_check_timestamp", System.currentTimeMillis())
                    err?.let { showToast(it.msg) }
                }

                override fun onSuccess(data: Any?) {
                    val bean = data as UpdateBean?
                    progressDialog.sendEmptyMessage(2)
                    IPreferences.getInstance(this@MainActivity).saveLongData("version_last_check_timestamp", System.currentTimeMillis())
                    bean?.run {
                        // Only a versionCode greater than the constant 2 triggers the dialog.
                        // Otherwise the user sees the "latest version" toast only on a manual
                        // check.
                        if (versionCode > 2) {
                            //Trigger update task.
                            AlertDialog.Builder(this@MainActivity).setTitle(
                                "${getString(R.string.str_update_new_version)}${if (versionName.isNotEmpty()) {
                                    " - $versionName"
                                } else ""}"
                            )
                                .setMessage(updateDesc)
                                .setPositiveButton(R.string.str_update) { _, _ ->
                                    downloadModel.download(
                                        url,
                                        fileName,
                                        null,
                                        size
                                    )
                                }
                                .run {
                                    // When isForceUpdate is 1 no cancel button is added, leaving
                                    // only the update action.
                                    if (isForceUpdate != 1) {
                                        setNegativeButton(R.string.cancel, null)
                                    }
                                    create()
                                }
                                .show()
                        } else {
                            if (ignoreInterval) {
                                showToast(R.string.str_hint_version_latest)
                            }
                        }
                    }
                }
            }))
        }
    }

    /**
     * Tags each fragment with its class name. An untagged fragment is added; an existing one is
     * swapped for the new instance only while reCreate is true, and otherwise left in place. Then
     * the passed instance is shown or hidden in the same transaction.
     */
    fun addFragment(trans: FragmentTransaction, fragment: Fragment, visible: Boolean) {
        val name = fragment.javaClass.name
        val f = supportFragmentManager.findFragmentByTag(name)
        if (f == null) {
            trans.add(R.id.main_container_fl, fragment, name)
        } else {
            // Without this swap, the FragmentManager would keep an old instance with that tag
            // while fragments points at a new one.
            if (reCreate) {
                trans.remove(f)
                trans.add(R.id.main_container_fl, fragment, name)
            }
        }
        if (visible) {
            trans.show(fragment)
        } else {
            trans.hide(fragment)
        }
    }

    /**
     * Set to true only for the duration of initFragments, so calls from toNextFragment never
     * remove anything.
     */
    private var reCreate = false
    private fun initFragments() {
        // Replacing is needed here because onNewIntent calls initFragments again while the old
        // tagged fragments are still attached.
        reCreate = true
        conversationFragment = ConversationFragment()
        fragments[0] = conversationFragment
        contactFragment = ContactFragment()
        fragments[1] = contactFragment
        appFragment = AppFragment()
        fragments[2] = appFragment
        mineFragment = MineFragment()
        fragments[3] = mineFragment

        val trans = supportFragmentManager.beginTransaction()

        for (i in 0 until fragments.size) {
            // Only index 0, the conversation tab, starts visible; the other three are added
            // hidden.
            addFragment(trans, fragments[i]!!, 0 == i)
        }
        // Reset before commit; addFragment has already recorded every add and remove in trans.
        reCreate = false
        trans.commit()
    }

    /**
     * Hides the current tab's fragment and shows the target one. Selecting the tab that is already
     * current does nothing.
     */
    private fun toNextFragment(target: Int) {
        if (currentTabIndex == target) {
            return
        }
        val trans = supportFragmentManager.beginTransaction()
        trans.hide(fragments[currentTabIndex]!!)
        // The tag is already present and reCreate is false, so this only adds a show to the
        // transaction.
        addFragment(trans, fragments[target]!!, true)
        trans.commit()
        // Updated after commit so the next switch hides this fragment.
        currentTabIndex = target
    }

    /**
     * Becomes true only after a successful company sync in this activity instance.
     */
    private var isUpdated = false
    private fun updateContact() {
        val now = System.currentTimeMillis() / 1000
        val lastCheckTimestamp =
            IPreferences.getInstance(IApplication.application).getLongData("contact_last_update_timestamp", -1L)
        // The timestamp is in seconds. Example: stored 1,000, now 1,200 gives 200 < 300, so the
        // call is skipped if a sync already succeeded here; at 1,301 it runs again.
        if (now - lastCheckTimestamp < 5 * 60 && isUpdated) {
            return
        }

        //sync company，并执行成功的网络请求的回调
        companyModel.syncCompanyStructure(LiveDataListener(this, object : LiveDataListenerCallback<Any?> {
            override fun onSuccess(data: Any?) {
                // Only a non-null CompanyStructureBean marks success and stores the new timestamp;
                // a null result leaves the throttle untouched.
                if (data != null) {
                    (data as CompanyStructureBean?)?.let {
                        isUpdated = true
                        IPreferences.getInstance(IApplication.application)
                            .saveLongData("contact_last_update_timestamp", System.currentTimeMillis() / 1000)
                        // Tells subscribers to refresh conversations and makes the contact tab
                        // reload its adapter, if fragments[1] is a ContactFragment.
                        EventBus.getDefault().post(RefreshConversationEvent())
                        (fragments[1] as? ContactFragment)?.updateAdapterData()
                    }
                }
            }

            // Shows a toast only when the error carries a non-empty message.
            override fun onFail(err: ErrorMsg?) {
                if (err != null && err.msg.isNotEmpty()) {
                    showToast(err.msg)
                }
            }

        }))

        //租户信息的企业群同步
        CompanyManager.getCompany(MemberManager.currentLoginMember?.companyId ?: -1)
            ?.easemobId
            ?.let {
            // Uses the company of the logged-in member, or id -1 when nobody is logged in, and
            // posts a GroupUpdateEvent only when its easemobId is non-empty.
            if (it.isNotEmpty()) {
                EventBus.getDefault().post(GroupUpdateEvent(it))
            }
        }

        // Fetches the user's company groups and hands the list to ChatGroupManager for storage.
        userModel.getGroupList(LiveDataListener(this, object : LiveDataListenerCallback<Any?> {
            override fun onSuccess(data: Any?) {
                (data as List<CompanyGroupInfoBean2>?)?.let {
                    ChatGroupManager.saveUserCompanyGroupOverallInfo2(it)
                }
            }

            // Errors from the group list fetch are ignored silently.
            override fun onFail(err: ErrorMsg?) {
            }

        }))

    }

    override fun onResume() {
        super.onResume()

        //清除所有通知
        CommonNotification.getInstance().run {
            // Cancels each tracked entry using its key's hashCode as the notification id, then
            // empties the map so counts start again.
            for (key in msgStatisticsMap.keys) {
                notificationManager.cancel(key.hashCode())
            }
            msgStatisticsMap.clear()
        }

        // The flag stays set until the user taps re-login, so every resume shows the dialog again.
        var forceLogout = IPreferences.getInstance(this).getBooleanData("force_logout_im", false)
        if (forceLogout) {
            // Logs out of EMClient only if it was logged in before, and cancels the notification
            // with id 256.
            runOnUiThread {
                if (EMClient.getInstance().isLoggedInBefore) {
                    EMClient.getInstance().logout(false)
                }
                CommonNotification.getInstance().notificationManager.cancel(256)
                // The dialog is built once and stored in dialog; later resumes show the same
                // instance again if it is hidden.
                if (dialog == null) {
                    AlertDialog.Builder(this@MainActivity)
                        .setTitle(getString(R.string.logout_tips))
                        .setMessage(getString(R.string.other_device_login_relogin_tips))
                        .setPositiveButton(getString(R.string.reLogin_tips), { d, i ->
                            IPreferences.getInstance(this@MainActivity)
                                .saveBooleanData("force_logout_im", false)
                            // Order matters: the flag is cleared first so the login screen does
                            // not trigger the prompt again, then the member is logged out, login
                            // starts and this activity finishes.
                            MemberManager.logout()
                            startActivity(loginIntent())
                            finish()
                        }).create().run {
                            dialog = this
                        }
                    // Not cancelable, so the only way out is the re-login button.
                    dialog?.setCancelable(false)
                    dialog?.show()
                } else {
                    if (!dialog!!.isShowing) {
                        dialog!!.show()
                    }
                }
            }
        }
    }

    /**
     * Returns true for the four known tabs so the bar marks them selected; other ids return false.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.main_conversation -> {
                toNextFragment(0)
                return true
            }
            R.id.main_contact -> {
                toNextFragment(1)
                // Opening the contacts tab also resyncs, subject to the five-minute throttle in
                // updateContact.
                updateContact()
                return true
            }
            R.id.main_app -> {
                toNextFragment(2)
                return true
            }
            R.id.main_mine -> {
                toNextFragment(3)
                return true
            }
            else -> return false
        }
    }

    /** 更多操作 */
    fun moreAction(v: View) {
        // Shows the overflow popup anchored at v with gravity END. "Create group" opens member
        // selection with the current user's uid pre-set, and its result comes back under request
        // code 0x5008.
        val pm = PopupMenu(this, v)
        pm.gravity = Gravity.END
        pm.setOnMenuItemClickListener {
            when (it.itemId) {
                R.id.main_create_group -> {
                    // 0x5008 must match the check in onActivityResult.
                    startActivityForResult(
                        selectMemberIntent(
                            longArrayOf(
                                MemberManager.currentLoginMember!!.uid!!
                            ),
                            false
                        ),
                        0x5008
                    )
                }
                R.id.main_my_groups -> startActivity(Intent(this, ChatGroupsActivity::class.java))
            }
            true
        }
        pm.menuInflater.inflate(R.menu.main_more_action, pm.menu)
        try {
            // Reads PopupMenu's private mPopup field to force menu icons to show. If the field is
            // missing, the exception is printed and the popup is shown without icons.
            val field = pm.javaClass.getDeclaredField("mPopup")
            field.isAccessible = true
            val helper = field.get(pm) as MenuPopupHelper
            helper.setForceShowIcon(true)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        pm.show()
    }

    /**
     * Rebuilds all four fragments, replacing the tagged ones still in the FragmentManager, then
     * selects the conversation tab through the listener.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        initFragments()
        bnv_main.selectedItemId = R.id.main_conversation
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful result for the create-group request is handled, and data is required
        // to be non-null.
        if (requestCode == 0x5008 && resultCode == Activity.RESULT_OK) {
            data!!.getParcelableArrayListExtra<SelectContactResultBean>("intent_extra_select_member")?.let { _id ->
                if (_id.isNotEmpty()) {
                    val currentAccount = MemberManager.currentLoginMember!!

                    //去除自己
                    val memberIds = _id.filter {
                        // Drops the current user from the selection, so picking only oneself
                        // creates no group.
                        it.id != currentAccount.uid
                    }.map { it.id }

                    if (memberIds.isNotEmpty()) {
                        //群名：当前用户与所选成员的名字
                        val names = memberIds.take(5).map { ContactManager.getContact(it)?.name ?: "" }.filter {
                            it.isNotEmpty()
                        }.toMutableList()
                        names.add(0, currentAccount.name)

                        // With four or more names, only the first three are joined with "、" and
                        // the "and others' group chat" suffix is added. Example: A, B, C, D gives
                        // "A、B、C等人的群聊"; A, B gives "A、B的群聊".
                        val groupName = if (names.size > 3) {
                            StringBuilder().run {
                                append(
                                    names.take(3).joinToString("、")
                                )
                                append("等人的群聊")
                                this
                            }.toString()
                        } else {
                            StringBuilder().run {
                                append(names.joinToString("、"))
                                append("的群聊")
                                this
                            }.toString()
                        }

                        // On success, the group info is saved, a notice is sent to the group and
                        // inserted locally under the same easemobId, and the new group chat is
                        // opened.
                        chatGroupModel.createGroup(
                            groupName,
                            memberIds,
                            LiveDataListener(this, object : LiveDataListenerCallback<Any?> {
                                override fun onSuccess(data: Any?) {
                                    (data as CompanyGroupInfoBean2?)?.let { response ->
                                        ChatGroupManager.saveGroupInfo(response)

                                        // The notice names the creator and at most two invitees.
                                        // Example: others B, C, D gives "B、C等人"; B, C gives "B、C".
                                        val noticeMsg = getString(
                                            R.string.str_format_notice_group_invite,
                                            names[0],
                                            names.drop(1).let { others ->
                                                if (others.size > 2) {
                                                    StringBuilder().run {
                                                        append(others.take(2).joinToString("、"))
                                                        append("等人")
                                                        this
                                                    }.toString()
                                                } else {
                                                    others.joinToString("、")
                                                }
                                            }
                                        )
                                        // The sent notice uses action 100 and carries the whole
                                        // response serialized as JSON in data.
                                        ChatMsgManager.getInstance()
                                                .sendNoticeMsg(
                                                    response.easemobId,
                                                    EMConversation.EMConversationType.GroupChat,
                                                    NoticeMessageBean().apply {
                                                        id = response.easemobId
                                                        message = noticeMsg
                                                        action = 100
                                                        this.data = JsonUtil.toJson(response)
                                                    }
                                                )
                                        //消息处理

                                        ChatMsgManager.getInstance().insertNoticeMsg(
                                            response.easemobId,
                                            EMConversation.EMConversationType.GroupChat,
                                            noticeMsg,
                                            currentAccount.companyId!!,
                                            null
                                        )

                                        // Opens the chat for the new group using its easemobId
                                        // with the argument 2.
                                        startActivity(
                                                chatIntent(
                                                        response.easemobId,
                                                        2
                                                )
                                        )
                                    }
                                }

                                override fun onFail(err: ErrorMsg?) {
                                    err?.let { showToast(it.msg) }
                                }

                            })
                        )
                    }

                }
            }
        }
    }

    /**
     * 解散或踢出群听********************************
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onGroupDestroyed(event: GroupDestroyEvent) {
        //如果当前正在聊天页面，就直接返回
        if (IApplication.application.topActivity !is ChatActivity && IApplication.application.topActivity !is ChatGroupSettingActivity) {
            // The group is read before it is deleted, so its name is still available for the
            // kicked message.
            val group: ChatGroup? = ChatGroupManager.getChatGroup(event.easemobId)
            showToast(
                when (event.reason) {
                    // Reason 2 is the owner dissolving the group, and reason 1 is being removed
                    // from it (with the group name if it is known locally). Any other reason shows
                    // the unknown-error text.
                    2 -> "群主已解散此群聊"
                    1 -> {
                        group?.let {
                            getString(R.string.str_format_notice_group_kicked, group.name)
                        } ?: getString(R.string.str_notice_group_kicked_unknown)
                    }
                    else -> getString(R.string.err_unknown)
                }
            )
            //将本地的conversation删除
            group?.let { chatGroup ->
                ChatGroupManager.delete(chatGroup)
            }
            // Removes the server-side conversation locally and asks the conversation list to
            // refresh.
            EMClient.getInstance().chatManager().deleteConversation(event.easemobId, true)
            EventBus.getDefault().post(RefreshConversationEvent())
        }
    }


    /**
     * 其它设备登录********************************
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun invalidTokenEvent(event: InvalidTokenEvent) {
        // Skips this prompt while the forced-logout dialog from onResume is showing, so only one
        // re-login prompt appears at a time.
        if(dialog != null && dialog!!.isShowing) {
            return
        }

        // Brings the main screen forward when another activity is on top; this requires
        // topActivity to be non-null.
        if (IApplication.application.topActivity !is MainActivity) {
            startActivity(IApplication.application.topActivity!!.mainIntent())
        }

        // Built once and reused, and not cancelable, so re-login is the only action.
        if(invalidTokenDialog == null) {
            invalidTokenDialog = AlertDialog.Builder(this@MainActivity)
                .setTitle(R.string.logout_tips).setMessage(R.string.invalid_login)
                .setPositiveButton(getString(R.string.relogin)) { d, i ->
                    MemberManager.logout()
                    ChatManager.getInstance().logout(null)
                    startActivity(loginIntent())
                    finish()
                }.create()

            invalidTokenDialog?.setCancelable(false)
        }

        if(!invalidTokenDialog!!.isShowing) {
            // Logs out of chat before showing the dialog. It is shown on both success and error,
            // so a failed logout still prompts the user.
            ChatManager.getInstance().logout(object: EMCallBack {
                override fun onSuccess() {
                    // Posting through the decor view runs show on the UI thread, whatever thread
                    // the callback arrives on.
                    window.decorView.post {
                        invalidTokenDialog!!.show()
                    }
                }

                override fun onProgress(progress: Int, status: String) {}

                override fun onError(code: Int, error: String) {
                    window.decorView.post {
                        invalidTokenDialog!!.show()
                    }
                }

            })
        }
    }

    /**
     * Holds the forced-logout dialog from onResume, which invalidTokenEvent checks before showing
     * its own.
     */
    private var dialog: Dialog? = null
    private var invalidTokenDialog: Dialog? = null

    override fun onDestroy() {
        super.onDestroy()
        // Matches the registerEventBus call in initView, so events stop reaching this activity
        // once it is destroyed.
        unregisterEventBus(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun logout(event: LogoutEvent) {
        // Any LogoutEvent closes this screen.
        finish()
    }
}
