/*
 * Runs one chat screen: it reads the conversation id and chat type from the host activity's
 * intent, loads stored messages from the EMConversation into ChatAdapter, and sends text, voice,
 * location, file, picture, video and forwarded messages. chatType 1 takes the contact branches and
 * 2 the group branches. Messages from sending, EventBus events and received lists are queued in
 * newMessage, and MyHandler's message 1, posted 100 ms after the last queue change, turns the
 * queue into adapter rows through getMsgRecord. getMsgRecord converts on an IO thread and touches
 * the adapter only back on the main thread, and only if the view still exists. Pickers and
 * permission requests go out through startActivityForResult and come back to onActivityResult by
 * request code; each permission request first disposes the previous one held in
 * ResourcesFlusher.showAction.
 */
package com.calvimex.cochat.ui.chat

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.media.MediaPlayer
import android.media.ThumbnailUtils
import android.os.Handler
import android.os.Message
import android.provider.MediaStore
import android.support.v4.view.ViewPager
import com.calvimex.cochat.util.ResourcesFlusher
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.SimpleItemAnimator
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.ImageSpan
import android.view.LayoutInflater
import android.view.View
import android.widget.GridView
import android.widget.ImageView
import android.widget.LinearLayout
import com.baidu.mapapi.search.core.PoiInfo
import com.calvimex.appbase.IApplication
import com.calvimex.appbase.adapter.CommonPagerAdapter
import com.calvimex.appbase.adapter.SimpleRvAdapter
import com.calvimex.appbase.network.ErrorMsg
import com.calvimex.appbase.network.LiveDataListener
import com.calvimex.appbase.network.LiveDataListenerCallback
import com.calvimex.appbase.utils.FileTypeUtils
import com.calvimex.appbase.utils.KeyboardChangeListener
import com.calvimex.appbase.utils.PathUtil
import com.calvimex.appbase.utils.PermissionUtil.PermissionListener
import com.calvimex.chatbase.ResendMsgEvent
import com.calvimex.chatbase.VoicePlayManage
import com.calvimex.chatbase.bean.ChatInfoObj
import com.calvimex.chatbase.bean.FileInfoBean
import com.calvimex.chatbase.bean.TaskNotifyMsgTipsBean
import com.calvimex.chatbase.bean.forwardMsgBean.MsgForwardBean
import com.calvimex.chatbase.emoji.Expression
import com.calvimex.chatbase.emoji.ExpressionManager
import com.calvimex.cochat.adapter.ChatAdapter
import com.calvimex.cochat.adapter.ChatMultimediaRvAdapter
import com.calvimex.cochat.adapter.ExpressionImageAdapter
import com.calvimex.cochat.base.CBaseActivity
import com.calvimex.cochat.base.CBaseFragment
import com.calvimex.cochat.base.chat.ChatMsgManager
import com.calvimex.cochat.base.event.AppendChatRoomMsgEvent
import com.calvimex.cochat.base.event.GroupUpdateEvent
import com.calvimex.cochat.base.event.GroupUpdateFinishEvent
import com.calvimex.cochat.base.event.RecallMsgEvent
import com.calvimex.cochat.base.event.RefreshChatRoomMsgListEvent
import com.calvimex.cochat.base.event.RefreshConversationEvent
import com.calvimex.cochat.bean.AppBean
import com.calvimex.cochat.bean.CompanyGroupInfoBean2
import com.calvimex.cochat.bean.SelectContactResultBean
import com.calvimex.cochat.db.entity.ChatGroup
import com.calvimex.cochat.db.entity.Contact
import com.calvimex.cochat.db.manager.AppManager
import com.calvimex.cochat.base.image.PickPictureHelper
import com.calvimex.cochat.db.manager.ChatGroupManager
import com.calvimex.cochat.db.manager.ContactManager
import com.calvimex.cochat.db.manager.MemberManager
import com.calvimex.cochat.model.AppModel
import com.calvimex.cochat.model.UserModel
import com.calvimex.cochat.ui.location.LocationActivity
import com.calvimex.cochat.ui.pop.DealMsgBox2
import com.calvimex.cochat.ui.video.VideoRecordActivity
import com.calvimex.cochat.util.EncryptUtil
import com.calvimex.cochat.util.Pinyin4jUtil
import com.calvimex.cochat.util.voice.BaseVoiceDialog
import com.calvimex.cochat.util.voice.VoiceCountDownTimer
import com.calvimex.cochat.util.voice.VoiceDialogListener
import com.hyphenate.chat.EMClient
import com.hyphenate.chat.EMConversation
import com.hyphenate.chat.EMMessage
import com.hyphenate.chat.EMVoiceMessageBody
import com.smartcloud.cochat.R
import com.tbruyelle.rxpermissions2.RxPermissions
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.fragment_chat.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.lang.ref.WeakReference
import java.math.BigDecimal
import java.util.ArrayList
import java.util.regex.Pattern

class ChatFragment : CBaseFragment(), PermissionListener, View.OnClickListener {
    /**
     * Read from the intent in initView, defaulting to 1. Value 1 selects the contact branches
     * (ChatSettingActivity, contact lookup, empty group name) and 2 the group branches (group
     * settings, member lists, nicknames shown).
     */
    var chatType: Int = 0
    /**
     * Lazy so it is built once the fragment has a context. getMsgRecord reads its visible
     * positions to keep the view steady when older messages are prepended.
     */
    private val chatLinearLayoutManager by lazy { LinearLayoutManager(context) }
    /**
     * Conversation id. Every EventBus handler compares a message's to or from with it to drop
     * events for other chats, and a "sysa_" prefix switches the screen to the app-account layout.
     */
    var easeMobAccount = ""
    private var contact: Contact? = null
    private var chatGroup: ChatGroup? = null
    /**
     * Members used by getMsgRecord to name and picture the senders of group messages. It stays
     * empty until initData or the group-settings result fills it.
     */
    private var groupContacts: List<Contact> = ArrayList()
    lateinit var chatRvAdapter: ChatAdapter
    /**
     * When non-empty, initMsgRecord loads the history up to this message, and getMsgRecord scrolls
     * to it instead of to the bottom.
     */
    private var jumpMsgid = ""
    /**
     * Its msgId is the target of the chat_room_jump_notify_tv click. It stays null unless the
     * intent carried "intent_extra_notify_data".
     */
    private var notifyMsgTips: TaskNotifyMsgTipsBean? = null
    var lastInputTime: Long = 0L

    /**
     * Leaves multi-select mode: the forward/delete bar and the row checkboxes are hidden and the
     * input panel comes back. Called after a delete and after a forward result.
     */
    fun cancelForwardMsg() {
        msg_forward_cl.visibility = View.GONE
        chatRvAdapter.showForwardMsgCheckBox = false
        chatRvAdapter.notifyDataSetChanged()
        chat_room_msg_content_panel_ll.visibility = View.VISIBLE
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_chat
    }

    /** The fragment's view; it must exist (the support library's Fragment has no requireView). */
    fun requireView(): View = view!!

    /**
     * The order matters here. conversation and chatRvAdapter are set before initData and
     * initMsgRecord, which read both, and initData runs before initMsgRecord because it fills
     * contact, chatGroup and groupContacts, which getMsgRecord uses for names and avatars.
     */
    override fun initView() {
        registerEventBus(this)
        val intent = activity!!.intent
        chatType = intent.getIntExtra("chatType", 1)
        easeMobAccount = intent.getStringExtra("easeMobAccount")

        // conversation is lateinit; most methods below, as well as onDestroy, read it, so nothing
        // may use it before this line.
        conversation = ChatMsgManager.getInstance().getEMConversation(easeMobAccount, chatType)

        if (intent.hasExtra("intent_extra_notify_data")) {
            notifyMsgTips = intent.getParcelableExtra("intent_extra_notify_data")
            chat_room_jump_notify_tv.visibility = View.VISIBLE
        }

        if (intent.hasExtra("easemob_message_id")) {
            jumpMsgid = intent.getStringExtra("easemob_message_id") ?: ""
        }

        if (chatType == 2) {
            chat_more_iv.setImageResource(R.mipmap.ic_chat_setting_group)
        }

        // The adapter takes the host cast to ChatActivity, so this fragment can only live inside a
        // ChatActivity.
        chatRvAdapter = ChatAdapter(activity as ChatActivity)
        rv_chat.layoutManager = chatLinearLayoutManager
        rv_chat.adapter = chatRvAdapter
        (rv_chat.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        srl_chat.setColorSchemeResources(R.color.colorAccent)
        // Pull-to-refresh loads older history. It takes the msgId of the top row, asks the
        // database for up to 15 messages before it and drops the anchor itself if it comes back.
        // An empty result shows a toast and stops the spinner; otherwise getMsgRecord(true, …)
        // prepends the rows and stops the spinner when done.
        srl_chat.setOnRefreshListener {
            if (chatRvAdapter.itemCount > 0) {
                val chatInfoObj = chatRvAdapter.mData[0] as ChatInfoObj
                val msgId = chatInfoObj.eMMessage.msgId
                val msgRecord = conversation.loadMoreMsgFromDB(msgId, 15)
                val messageList = msgRecord.filter { it.msgId != msgId }
                if (messageList.isEmpty()) {
                    showToast(getString(R.string.no_more_data))
                    if (srl_chat.isRefreshing) {
                        srl_chat.isRefreshing = false
                    }
                } else {
                    getMsgRecord(true, messageList)
                }
            } else if (srl_chat.isRefreshing) {
                srl_chat.isRefreshing = false
            }
        }

        msg_forward_cl.isEnabled = false
        setViewsOnclickListener(
                this,
                chat_room_sent_msg_bt,
                chat_room_send_voice_iv,
                chat_room_select_more_iv,
                chat_room_select_face_iv,
                more_action_forward_iv,
                more_action_delete_iv,
                chat_room_jump_notify_tv,
                chat_more_iv
        )
        //初始化多媒体数据
        val multimediaList = ArrayList<ChatMultimediaBean>()
        // The order of these adds is the order of the grid cells; ChatMultimediaItemClickListener
        // picks the action by each bean's type, not by its position.
        multimediaList.add(buildChatMultimedia(R.mipmap.chat_room_photograph, R.string.chat_multimedia_photo, ChatMultimediaBean.MultimediaType.PHOTO))
        multimediaList.add(buildChatMultimedia(R.mipmap.chat_room_take_pic, R.string.chat_multimedia_take_pic, ChatMultimediaBean.MultimediaType.TAKE_PICTURE))
        multimediaList.add(buildChatMultimedia(R.mipmap.chat_room_video, R.string.chat_multimedia_video, ChatMultimediaBean.MultimediaType.VIDEO))
        multimediaList.add(buildChatMultimedia(R.mipmap.chat_room_location, R.string.chat_multimedia_location, ChatMultimediaBean.MultimediaType.LOCATION))
        multimediaList.add(buildChatMultimedia(R.mipmap.chat_room_file, R.string.chat_multimedia_file, ChatMultimediaBean.MultimediaType.FILE))
        multimediaList.add(buildChatMultimedia(R.mipmap.chat_room_voice, R.string.chat_multimedia_voice_input, ChatMultimediaBean.MultimediaType.VOICE_INPUT))

        chatMultimediaRvAdapter = ChatMultimediaRvAdapter(activity)
        chatMultimediaRvAdapter.replaceAllData(multimediaList)
        chatMultimediaRvAdapter.onItemClickListener = ChatMultimediaItemClickListener(this)
        // 4 columns, so the 6 entries take two rows.
        chat_room_multimedia_rv.layoutManager = GridLayoutManager(context, 4)
        chat_room_multimedia_rv.adapter = chatMultimediaRvAdapter
        chat_room_multimedia_rv.isNestedScrollingEnabled = false

        // When the keyboard opens, the media grid and the emoji panel are closed and the list
        // scrolls to the bottom, so only the keyboard shares the space with the newest message.
        keyboardChangeListener = KeyboardChangeListener(activity)
        keyboardChangeListener!!.setKeyBoardListen { close ->
            if (close) { //关闭状态

            } else { //打开状态
                chat_room_multimedia_rv.visibility = View.GONE
                dealFaceGone()
                scrollToBottom()
            }
        }

        chat_room_content_et.addTextChangedListener(MsgChangedTextWatcher(this))
        chat_room_content_et.setDelKeyEventListener(MsgDelKeyEventListener(this))

        // Both run once per initView; groupInfoUpdated and MyHandler's message 2 run them again
        // after a group change.
        initData()
        initMsgRecord()

        // ChatAdapter's click, long-click and avatar listeners each get this fragment; the
        // long-click path ends in the deal*Msg methods below.
        chatRvAdapter.onItemClickListener = AdapterClickListener<ChatInfoObj>(chatRvAdapter, this)
        chatRvAdapter.onItemLongClickListener = AdapterLongClickListener<ChatInfoObj>(this)
        chatRvAdapter.avatarOnClickListener = AdapterAvatarClickListener(chatRvAdapter, this)
    }

    /**
     * With an empty adapter the target is -1. Any exception from scrolling is swallowed, so
     * callers may call this at any time after initView.
     */
    fun scrollToBottom() {
        try {
            rv_chat.scrollToPosition(chatRvAdapter.itemCount - 1)
        } catch (ignore: Exception) {
        }
    }

    private lateinit var chatMultimediaRvAdapter: ChatMultimediaRvAdapter

    /**
     * The description string is resolved once here, so the grid shows the language in use when
     * initView ran.
     */
    fun buildChatMultimedia(iconId: Int, descId: Int, type: ChatMultimediaBean.MultimediaType): ChatMultimediaBean {
        return ChatMultimediaBean(iconId, type, getString(descId))
    }

    private var keyboardChangeListener: KeyboardChangeListener? = null

    /**
     * Push info (content plus the group name, empty for single chats) is attached before sending.
     * The message is then queued; removing any pending message 1 before posting a new one 100 ms
     * later means a burst of sends ends in a single getMsgRecord call.
     */
    fun sendMessage(message: EMMessage, content: String, chatType: Int) {
        val manager = ChatMsgManager.getInstance()
        manager.buildPushInfo(message, chatType, getGroupName(), content)
        manager.sendMessage(message)
        newMessage.add(message)
        mHandler.removeMessages(1)
        mHandler.sendEmptyMessageDelayed(1, 100)
    }

    fun setDeleteNotifyPersonListener() {
    }

    /**
     * The permission request is skipped when the activity is gone or being destroyed;
     * ShowFileChooserCallback receives this fragment for the follow-up.
     */
    private fun showFileChooser() {
        if (activity != null && !activity!!.isDestroyed) {
            ResourcesFlusher.requestExternalStoragePermissions(activity, ShowFileChooserCallback(this))
        }
    }

    /**
     * Long-press menu for a text row. Delete and copy always show; transmit and multi-select show
     * only when DealMsgBox2 allows them for this message. The row position goes to TextMsgListener
     * so the chosen action can find the row.
     */
    fun dealTextMsg(view: View, chatInfoObj: ChatInfoObj, position: Int) {
        val box = DealMsgBox2(activity!!, TextMsgListener(this, position), view, chatInfoObj)
        val emMessage = chatInfoObj.eMMessage
        box.menu.findItem(R.id.chat_msg_delete).isVisible = true
        box.menu.findItem(R.id.chat_msg_copy).isVisible = true
        if (box.showTransmitBt(emMessage)) {
            box.menu.findItem(R.id.chat_msg_transmit).isVisible = true
        }
        if (box.showMultiChoiceBt(emMessage)) {
            box.menu.findItem(R.id.chat_msg_select_more).isVisible = true
        }
        box.popupMenu.show()
    }

    /**
     * Long-press menu for a location row: delete and navigation always show, and transmit and
     * multi-select depend on DealMsgBox2 as for text.
     */
    fun dealLocationMsg(view: View, chatInfoObj: ChatInfoObj, position: Int) {
        val box = DealMsgBox2(activity!!, LocationMsgListener(this, position), view, chatInfoObj)
        val emMessage = chatInfoObj.eMMessage
        box.menu.findItem(R.id.chat_msg_delete).isVisible = true
        box.menu.findItem(R.id.chat_msg_navigation).isVisible = true
        if (box.showTransmitBt(emMessage)) {
            box.menu.findItem(R.id.chat_msg_transmit).isVisible = true
        }
        if (box.showMultiChoiceBt(emMessage)) {
            box.menu.findItem(R.id.chat_msg_select_more).isVisible = true
        }
        box.popupMenu.show()
    }

    /**
     * Long-press menu for a file row: only delete always shows, plus the same
     * DealMsgBox2-controlled transmit and multi-select items.
     */
    fun dealFileMsg(view: View, chatInfoObj: ChatInfoObj, position: Int) {
        val box = DealMsgBox2(activity!!, FileMsgListener(this, position), view, chatInfoObj)
        val emMessage = chatInfoObj.eMMessage
        box.menu.findItem(R.id.chat_msg_delete).isVisible = true
        if (box.showTransmitBt(emMessage)) {
            box.menu.findItem(R.id.chat_msg_transmit).isVisible = true
        }
        if (box.showMultiChoiceBt(emMessage)) {
            box.menu.findItem(R.id.chat_msg_select_more).isVisible = true
        }
        box.popupMenu.show()
    }

    /**
     * Long-press menu for the other message kinds, with the same delete, transmit and multi-select
     * rules as the file menu.
     */
    fun dealCommonMsg(view: View, chatInfoObj: ChatInfoObj, position: Int) {
        val box = DealMsgBox2(activity!!, CommonMsgListener(this, position), view, chatInfoObj)
        val emMessage = chatInfoObj.eMMessage
        box.menu.findItem(R.id.chat_msg_delete).isVisible = true
        if (box.showTransmitBt(emMessage)) {
            box.menu.findItem(R.id.chat_msg_transmit).isVisible = true
        }
        if (box.showMultiChoiceBt(emMessage)) {
            box.menu.findItem(R.id.chat_msg_select_more).isVisible = true
        }
        // voice messages without a "voiceRes" attribute can't be forwarded
        if (emMessage.body is EMVoiceMessageBody && TextUtils.isEmpty(emMessage.getStringAttribute("voiceRes", ""))) {
            // This runs after the showTransmitBt check, so it overrides a transmit item that check
            // may have made visible.
            box.menu.findItem(R.id.chat_msg_transmit).isVisible = false
        }
        box.popupMenu.show()
    }

    /**
     * Dispatches every click registered in initView by view id.
     */
    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.chat_more_iv -> {
                // App accounts open the app notice settings whatever chatType is, and return
                // before the chatType branches.
                if (easeMobAccount.startsWith("sysa_")) {
                    val intent = Intent(context, AppNoticeSettingActivity::class.java)
                    intent.putExtra("easeMobAccount", easeMobAccount)
                    startActivity(intent)
                    return
                }
                if (chatType == 1) {
                    val intent = Intent(context, ChatSettingActivity::class.java)
                    intent.putExtra("easeMobAccount", easeMobAccount)
                    startActivity(intent)
                } else if (chatType == 2) {
                    // The group settings screen takes the id under "easeMobConversation" and is
                    // started for result 100, whose branch in onActivityResult reloads the group
                    // header and members.
                    val intent = Intent(context, ChatGroupSettingActivity::class.java)
                    intent.putExtra("easeMobConversation", easeMobAccount)
                    startActivityForResult(intent, 100)
                }
            }

            R.id.chat_room_send_voice_iv -> {
                // Account and conversation type are copied before the asynchronous permission and
                // recording callbacks that use them.
                val account = easeMobAccount
                val type = conversation.type

                // Any permission request still pending from an earlier click is disposed first, so
                // only the latest one can act on its result.
                val disposable = ResourcesFlusher.showAction
                disposable?.dispose()
                val rxPermissions = RxPermissions.getInstance(v.context)
                val action = rxPermissions.request(Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .subscribe {
                            if (it) {
                                // The file name holds the login's company and member identity,
                                // as pinyin initials plus companyId and uid, and the time, so each
                                // recording gets a file of its own.
                                val alias = "PRESS_" + Pinyin4jUtil.getInstance().toPinYinUppercase(ResourcesFlusher.loginResult.companyName) +
                                        Pinyin4jUtil.getInstance().toPinYinUppercase(ResourcesFlusher.loginResult.member.name) + ResourcesFlusher.loginResult.member.companyId + ResourcesFlusher.loginResult.member.uid + "_" + System.currentTimeMillis() + ".aac"
                                // The recording is written under PathUtil's voice folder, and the
                                // same path is handed to createVoiceSendMessage on success.
                                val path = PathUtil.get().voicePath + alias
                                val builder = RecordAudioPop(v.context, path)
                                builder.mRecorder.setOnRecordChuangListener(object : RecordAudioUtil.OnRecordChuangListener {
                                    override fun onRecordStart() {
                                    }

                                    override fun onBegin(currDb: Int, currTime: Int) {
                                    }

                                    override fun onCancel() {
                                    }

                                    override fun onPause() {
                                    }

                                    override fun onSpeak(currTime: Int) {

                                    }

                                    override fun onDestroy() {
                                    }

                                    override fun onPermission() {
                                    }

                                    override fun onSuccessful(recordTime: Int) {
                                        // A recordTime below 2 is rejected with a toast and
                                        // nothing is sent; for example, 1 stops here and 2 goes
                                        // on.
                                        if (recordTime < 2) {
                                            showToast(R.string.record_time_short)
                                            return
                                        }
                                        val voiceMessage = EMMessage.createVoiceSendMessage(path, recordTime, account)
                                        // The voice message is made as a single-chat message and
                                        // switched to GroupChat only when this conversation is a
                                        // group chat.
                                        if (type == EMConversation.EMConversationType.GroupChat) {
                                            voiceMessage.chatType = EMMessage.ChatType.GroupChat
                                        }

                                        // The message is sent through ChatMsgManager, then queued
                                        // for display with the same 100 ms debounce as
                                        // sendMessage.
                                        ChatMsgManager.getInstance().sendMessage(voiceMessage)
                                        newMessage.add(voiceMessage)
                                        mHandler.removeMessages(1)
                                        mHandler.sendEmptyMessageDelayed(1, 100)
                                    }
                                }).startRecordChuangListener(RecordAudioUtil.STARTRECORD)

                                builder.show()
                            }
                        }

                // Kept in ResourcesFlusher so the next request from any of these buttons can
                // dispose it.
                ResourcesFlusher.showAction = action
            }

            // Toggles the media grid. Opening it resets the voice icon, shows the text field,
            // scrolls to the bottom and closes the emoji panel, so only one bottom panel is open
            // at a time.
            R.id.chat_room_select_more_iv -> {
                if (chat_room_multimedia_rv.visibility == View.VISIBLE) {
                    chat_room_multimedia_rv.visibility = View.GONE
                } else {
                    dealSpeakTvGone()
                    chat_room_multimedia_rv.visibility = View.VISIBLE
                    scrollToBottom()
                    dealFaceGone()
                }
            }

            R.id.chat_room_sent_msg_bt -> {
                // The text field's contents are sent as one text message and the field is cleared;
                // the send button is hidden and the "more" button shown again.
                chat_room_sent_msg_bt.visibility = View.GONE
                val msg = chat_room_content_et.text.toString()
                val emMessage = EMMessage.createTxtSendMessage(msg, easeMobAccount)
                sendMessage(emMessage, msg, chatType)
                chat_room_content_et.setText("")
                chat_room_select_more_iv.visibility = View.VISIBLE
            }

            // Toggles the emoji panel. Closing it gives focus back to the text field and toggles
            // the soft keyboard. Opening it builds the pages on first use (allExpressionLs still
            // null), closes the media grid and hides the keyboard.
            R.id.chat_room_select_face_iv -> {
                if (msg_content_expression_ll.visibility == View.VISIBLE) {
                    dealFaceGone()
                    chat_room_content_et.requestFocus()
                    (activity as CBaseActivity).showOrHideSoftKeyboard()

                    chat_room_select_face_iv.setImageResource(R.mipmap.chat_room_expression)
                } else {
                    if (allExpressionLs == null) {
                        initExpressionLayout()
                    }
                    dealSpeakTvGone()
                    scrollToBottom()
                    chat_room_select_face_iv.setImageResource(R.mipmap.chat_room_keyboard)
                    msg_content_expression_ll.visibility = View.VISIBLE
                    chat_room_multimedia_rv.visibility = View.GONE
                    (activity as CBaseActivity).hideSoftKeyboard()
                }
            }

            R.id.more_action_forward_iv -> {
                // Forwarding needs at least one checked row. The member picker leaves out the
                // logged-in member's uid, and its result returns under 20499.
                if (chatRvAdapter.getCheckedChatInfoObj().isEmpty()) {
                    showToast("请选择需要转发的消息")
                    return
                }

                val intent = ResourcesFlusher.selectMemberIntent(context, null, longArrayOf(MemberManager.currentLoginMember!!.uid), true)
                startActivityForResult(intent, 20499)
            }

            R.id.more_action_delete_iv -> {
                // The checked messages are removed from the conversation's storage first and then
                // from the adapter list, so they do not come back on the next reload; multi-select
                // mode ends afterwards.
                val checkedChatInfoObj = chatRvAdapter.getCheckedChatInfoObj()
                if (checkedChatInfoObj.isEmpty()) {
                    showToast("请选择需要删除的消息")
                    return
                }
                checkedChatInfoObj.forEach {
                    conversation.removeMessage(it.eMMessage.msgId)
                }
                chatRvAdapter.mData.removeAll(checkedChatInfoObj)
                chatRvAdapter.notifyDataSetChanged()
                cancelForwardMsg()
            }

            R.id.chat_room_jump_notify_tv -> {
                // The button hides either way. The index is searched in the loaded rows only, so a
                // message not loaded yet gives -1 and no scroll.
                chat_room_jump_notify_tv.visibility = View.GONE
                val index = chatRvAdapter.mData.indexOfFirst { (it as ChatInfoObj).eMMessage.msgId == notifyMsgTips?.msgId }
                if (index != -1) {
                    rv_chat.smoothScrollToPosition(index)
                }
            }
        }
    }

    lateinit var conversation: EMConversation

    /**
     * Sets the header, panels and member data for the chat kind. For example, chatType 1 with
     * "sysa_…" hides the input panel and takes the title from AppManager's cache, or fetches the
     * app info, caches it and sets the title when it arrives.
     */
    fun initData() {
        if (chatType == 1) {
            if (easeMobAccount.startsWith("sysa_")) {
                chat_more_iv.setImageResource(R.mipmap.ic_more)
                chat_more_iv.setColorFilter(Color.BLACK)
                chat_room_msg_content_panel_ll.visibility = View.GONE

                val appData = AppManager.getAppData(easeMobAccount)
                if (appData == null) {
                    appModel.getAppInfo(easeMobAccount, LiveDataListener(this, object : LiveDataListenerCallback<Any?> {
                        override fun onSuccess(result: Any?) {
                            val app = result as AppBean?
                            if (app != null) {
                                AppManager.saveAppData(app, false)
                                setHeaderTitle(app.appName)
                            }
                        }

                        override fun onFail(errorMsg: ErrorMsg?) {
                        }
                    }))
                } else {
                    setHeaderTitle(appData.appName)
                }
            } else {
                // A stored contact gives the title; a system account also hides the divider, the
                // input panel and the more button.
                contact = ContactManager.getContact(easeMobAccount)
                if (contact != null) {
                    setHeaderTitle(contact!!.name)
                    val visibility = if (contact!!.isSystemAccount) View.GONE else View.VISIBLE
                    chat_bottom_line_v.visibility = visibility
                    chat_room_msg_content_panel_ll.visibility = visibility
                    chat_more_iv.visibility = visibility
                } else {
                    // Without a stored contact the title falls back to the conversation id.
                    setHeaderTitle(conversation.conversationId() ?: "")
                }
                chatRvAdapter.showNickname = false
            }
        } else {
            // Group rows show sender nicknames.
            chatRvAdapter.showNickname = true
            chatGroup = ChatGroupManager.getChatGroup(easeMobAccount)
            if (chatGroup != null) {
                setHeaderTitle(chatGroup!!.name)
                // Type 2 groups take every stored contact as members. A group with no stored
                // members is fetched through updateAction and shows no count yet. Otherwise the
                // members come from the group's stored contacts; if none are found they are
                // fetched too, while the count (possibly 0) is still shown.
                if (chatGroup!!.type == 2) {
                    groupContacts = ContactManager.getAllContacts()
                    setHeaderTitle(chatGroup!!.name)
                    tv_group_member_number.text = "(${groupContacts.size})"
                    tv_group_member_number.visibility = View.VISIBLE
                } else if (chatGroup!!.members.isNullOrEmpty()) {
                    userModel.getGroupInfo(chatGroup!!.easemobId, updateAction)
                } else {
                    groupContacts = ChatGroupManager.getChatGroupContacts(chatGroup!!.groupId)
                    if (groupContacts.isEmpty()) {
                        userModel.getGroupInfo(chatGroup!!.easemobId, updateAction)
                    }
                    setHeaderTitle(chatGroup!!.name)
                    tv_group_member_number.text = "(${groupContacts.size})"
                    tv_group_member_number.visibility = View.VISIBLE
                }
            } else if (easeMobAccount.isNotEmpty()) {
                // A group not stored locally is fetched by the conversation id; updateAction
                // handles the reply.
                userModel.getGroupInfo(easeMobAccount, updateAction)
            }
        }
    }

    /**
     * Rebuilds the list from scratch. With jumpMsgid the history is loaded up to that message; a
     * RuntimeException from that lookup falls back to the normal history.
     */
    fun initMsgRecord() {
        chatRvAdapter.removeAllData()
        if (jumpMsgid.isNotEmpty()) {
            try {
                val msgRecord = ChatMsgManager.getInstance().getChatInfoListToMsgId(conversation, jumpMsgid)
                getMsgRecord(false, msgRecord)
            } catch (e: RuntimeException) {
                e.printStackTrace()
                val msgRecord2 = ChatMsgManager.getInstance().getChatInfoList(conversation)
                getMsgRecord(false, msgRecord2)
            }
        } else {
            val msgRecord = ChatMsgManager.getInstance().getChatInfoList(conversation)
            getMsgRecord(false, msgRecord)
        }
    }

    /**
     * Empty for single chats and for groups not stored locally; sendMessage, sendFile and the
     * voice dialog pass it on with the message.
     */
    fun getGroupName(): String = if (chatType == 1 || chatGroup == null) "" else chatGroup!!.name

    /**
     * Converts EMMessages to adapter rows. loadBefore true prepends older history
     * (pull-to-refresh); false appends, for the first load, for the queued messages or for a jump
     * load.
     */
    fun getMsgRecord(loadBefore: Boolean, list: List<EMMessage>) {
        Observable.just(list).subscribeOn(Schedulers.io()).flatMap<ArrayList<ChatInfoObj>> { messageList ->
            val currentLoginMember = MemberManager.currentLoginMember
            val chatInfoList = messageList.map {
                var message = it
                // A companyId of -1 together with a non-empty "ext" attribute marks a message to
                // decrypt; the decrypted message is written back through the chat manager before
                // it is shown.
                if (message.companyId == -1L) {
                    val extStr = message.getStringAttribute("ext", "")
                    if (extStr.isNotEmpty()) {
                        message = EncryptUtil.deEncryptMsg(message)
                        EMClient.getInstance().chatManager().updateMessage(message)
                        EMClient.getInstance().chatManager().saveMessage(message)
                    }
                }

                // Only messages of the logged-in member's company get a row; the others map to
                // null and filterNotNull drops them. With no member logged in the comparison is
                // against null, so every message is dropped.
                if (message.companyId == currentLoginMember?.companyId) {
                    val tempData = ChatInfoObj(message)
                    // Sender info cached in the adapter's chatUserInfoMap is used first.
                    if (chatRvAdapter.chatUserInfoMap.containsKey(tempData.eMMessage.from)) {
                        val get = chatRvAdapter.chatUserInfoMap[tempData.eMMessage.from]
                        if (get != null) {
                            tempData.avatarUrl = get.avatarUrl
                            tempData.nickName = get.nickName
                            tempData.memberId = get.memberId
                        }
                    }
                    // With no cached nickname: sent messages take the logged-in member; received
                    // single-chat messages take the contact; received group messages take the
                    // member from groupContacts, or else from ContactManager.
                    if (tempData.nickName.isNullOrEmpty()) {
                        if (EMMessage.Direct.SEND == message.direct()) {
                            tempData.avatarUrl = currentLoginMember!!.avatar ?: ""
                            tempData.nickName = currentLoginMember.name ?: ""
                            tempData.memberId = currentLoginMember.uid ?: -1L
                        } else {
                            if (chatType == 1 && contact != null) {
                                tempData.avatarUrl = contact!!.avatar
                                tempData.nickName = contact!!.name
                                tempData.memberId = contact!!.uid
                            }

                            if (chatType == 2) {
                                val tempContact = groupContacts.firstOrNull { it.easemobId == message.from }
                                        ?: ContactManager.getContact(message.from)
                                if (tempContact != null) {
                                    tempData.avatarUrl = tempContact.avatar
                                    tempData.nickName = tempContact.name
                                    tempData.memberId = tempContact.uid
                                }
                            }
                        }
                    }
                    // An app sender's name and logo replace whatever was set above, using
                    // appMessageLogo when present and otherwise appLogo.
                    if (message.from.contains("sysa_")) {
                        val appData = AppManager.getAppData(message.from)
                        if (appData != null) {
                            tempData.nickName = appData.appName
                            tempData.avatarUrl = if (appData.appMessageLogo.isNullOrEmpty()) appData.appLogo else appData.appMessageLogo
                        }
                    }
                    tempData
                } else {
                    null
                }
            }.filterNotNull()

            Observable.just(ArrayList(chatInfoList))
        }.unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).doOnNext { chatInfos ->
            if (view == null) return@doOnNext
            // Prepending keeps roughly the same rows on screen. For example, rows 0 to 7 visible
            // give offset 7; 15 rows are prepended and the list scrolls to 15 + 7 - 1 = 21, inside
            // the rows that were visible before.
            if (loadBefore) {
                val firstPosition = chatLinearLayoutManager.findFirstVisibleItemPosition()
                val lastPosition = chatLinearLayoutManager.findLastVisibleItemPosition()
                val offset = lastPosition - firstPosition
                chatRvAdapter.mData.addAll(0, chatInfos)
                chatRvAdapter.notifyDataSetChanged()
                rv_chat.scrollToPosition(chatInfos.size + offset - 1)
            } else {
                if (jumpMsgid.isNotEmpty()) {
                    // The index comes from conversation.allMessages, not from the adapter list; -1
                    // scrolls to the top.
                    val index = conversation.allMessages.indexOfFirst { it.msgId == jumpMsgid }
                    chatRvAdapter.mData.addAll(chatInfos)
                    chatRvAdapter.notifyDataSetChanged()
                    rv_chat.scrollToPosition(if (index == -1) 0 else index)
                } else {
                    chatRvAdapter.mData.addAll(chatInfos)
                    chatRvAdapter.notifyDataSetChanged()
                    scrollToBottom()
                }
            }
            // Every completed load removes the messages it loaded from the queue.
            // Messages queued meanwhile stay for the next refresh.
            newMessage.removeAll(list)
            // Ends a pull-to-refresh that led to this load.
            if (srl_chat.isRefreshing) {
                srl_chat.isRefreshing = false
            }
        }.subscribe({}, { it.printStackTrace() })
    }

    /**
     * Drops pending debounce messages so no reload starts after the view is gone.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        mHandler.removeCallbacksAndMessages(null)
    }

    /**
     * Unregisters from EventBus and marks the conversation read. Voice playback from this screen
     * is stopped and the shared VoicePlayManage state is cleared, then RefreshConversationEvent is
     * posted for its subscribers.
     */
    override fun onDestroy() {
        super.onDestroy()
        unRegisterEventBus(this)
        conversation.markAllMessagesAsRead()
        val voicePlayManage = VoicePlayManage.getInstance()
        if (voicePlayManage.isPlayingVoice) {
            voicePlayManage.stopPlayVoice()
            voicePlayManage.isPlayingVoice = false
            voicePlayManage.isPlayingChatRowVoice = null
            voicePlayManage.mediaPlayer = null
        }
        EventBus.getDefault().post(RefreshConversationEvent())
    }


    /**
     * Only tag 260, posted by the VIDEO grid item, is handled. The save folder defaults to the
     * root path plus "video/", is made sure to exist, and gets a timestamped file name. The
     * recorder returns that path under "recordVideoPath" for request 16388.
     */
    override fun onPermissionGranted(tag: Int) {
        when (tag) {
            260 -> {
                val intent = Intent(activity!!, VideoRecordActivity::class.java)
                val pathUtil = PathUtil.get()
                if (TextUtils.isEmpty(pathUtil.mSaveVideoPath)) {
                    pathUtil.mSaveVideoPath = pathUtil.getRootPath(context) + "video/"
                }
                pathUtil.exitesFolder(pathUtil.mSaveVideoPath)
                intent.putExtra("recordVideoPath", pathUtil.mSaveVideoPath + System.currentTimeMillis() + "_video.mp4")
                startActivityForResult(intent, 16388)
            }
        }
    }

    /** Where the camera was asked to write the last photo (TAG_MY_CAMERA). */
    var cameraImagePath: String? = null

    /**
     * Messages waiting to be shown. sendMessage, the voice recorder and the EventBus handlers add
     * to it on the main thread; getMsgRecord removes the ones it has shown.
     */
    private val newMessage = arrayListOf<EMMessage>()

    /**
     * Built with the fragment; onDestroyView clears its pending messages.
     */
    private val mHandler = MyHandler(this)

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun reSendMsg(resendEvent: ResendMsgEvent) {
        if (resendEvent.message != null) {
            if (resendEvent.message!!.to == easeMobAccount) {
                ChatMsgManager.getInstance().sendMessage(resendEvent.message!!)
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun groupInfoUpdate(groupUpdate: GroupUpdateEvent) {
        if (IApplication.getApplication().topActivity is ChatActivity) {
            userModel.getGroupInfo(groupUpdate.easemobId, updateAction)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun recallMsg(recallMessage: RecallMsgEvent) {
        if (recallMessage.newTipsMsg != null) {
            if (recallMessage.newTipsMsg!!.to == easeMobAccount) {
                for (i in 0 until chatRvAdapter.mData.size) {
                    val chatInfoObj = chatRvAdapter.mData[i] as ChatInfoObj
                    if (recallMessage.oldMsgId == chatInfoObj.eMMessage.msgId) {
                        val tipsObj = ChatInfoObj(recallMessage.newTipsMsg!!)
                        if (i >= 0 && i < chatRvAdapter.mData.size) {
                            chatRvAdapter.mData.removeAt(i)
                        }
                        chatRvAdapter.mData.add(i, tipsObj)
                        chatRvAdapter.notifyDataSetChanged()
                        return
                    }
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun refreshMsgList(refreshMsg: RefreshChatRoomMsgListEvent) {
        if (refreshMsg.message != null) {
            if (refreshMsg.message!!.to == easeMobAccount) {
                chatRvAdapter.notifyDataSetChanged()
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun groupInfoUpdated(update: GroupUpdateFinishEvent) {
        if (chatType == 2) {
            if (update.easemobId == easeMobAccount) {
                initData()
                mHandler.removeMessages(2)
                mHandler.sendEmptyMessageDelayed(2, 100)
            }
        }
    }

    /**
     * Holds the fragment weakly, so a pending delayed message does not keep a finished fragment
     * alive. Message 1 shows the queued messages; message 2 reloads the history.
     */
    class MyHandler(fragment: ChatFragment) : Handler() {

        val mFragment = WeakReference<ChatFragment>(fragment)

        override fun handleMessage(msg: Message) {
            val fragment = mFragment.get()
            when (msg.what) {
                1 -> if (fragment != null) {
                    // A copy of the queue is passed on, so messages queued during the IO work are
                    // not in the list being converted, and removeAll later removes only the ones
                    // shown.
                    fragment.getMsgRecord(false, ArrayList(fragment.newMessage))
                }
                2 -> if (fragment != null) {
                    fragment.initMsgRecord()
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun appendMsgList(message1: AppendChatRoomMsgEvent) {
        if (message1.message != null) {
            if (message1.message!!.to == easeMobAccount) {
                newMessage.add(message1.message!!)
                mHandler.removeMessages(1)
                mHandler.sendEmptyMessageDelayed(1, 100)
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun dealReceivedMsg(list: List<EMMessage>?) {
        if (list?.isNotEmpty() == true) {
            list.forEach {
                val account = if (it.chatType == EMMessage.ChatType.GroupChat || it.chatType == EMMessage.ChatType.ChatRoom) {
                    it.to
                } else {
                    it.from
                }
                if (account == easeMobAccount) {
                    newMessage.add(it)
                }
            }
        }
        // A refresh is scheduled whenever the queue holds anything, even when none of this list
        // matched, so messages queued earlier are shown too.
        if (newMessage.isNotEmpty()) {
            mHandler.removeMessages(1)
            mHandler.sendEmptyMessageDelayed(1, 100)
        }
    }

    /**
     * Null until the emoji panel is first opened; being non-null means the pages are built.
     */
    private var allExpressionLs: List<List<Expression>>? = null

    /**
     * Current emoji page; it picks which indicator dot starts selected and is updated on page
     * changes.
     */
    private var selectPos: Int = 0

    /**
     * Splits the expressions into pages of 17 and ends each page with a backspace cell (drableId
     * -1), so a page has up to 18 cells. For example, 40 expressions give pages holding 17, 17 and
     * 6 expressions. An empty expression list gives no pages.
     */
    private fun initExpressionLayout() {
        val viewLs = mutableListOf<View>()
        val em = ExpressionManager.getInstance()
        var faceLs: ArrayList<Expression>? = null
        val ls = ArrayList<List<Expression>>()
        for (j in 0 until em.expressionList.size) {
            if (j % 17 == 0) {
                if (faceLs != null) {
                    // The page being closed gets its backspace cell before a new page starts at
                    // every multiple of 17.
                    faceLs.add(Expression(-1, "backSpace"))
                    ls.add(faceLs)
                }
                faceLs = ArrayList()
            }
            faceLs!!.add(em.expressionList[j])

            // The last expression also closes the final page, which may be shorter than 17.
            if (j >= em.expressionList.size - 1) {
                faceLs.add(Expression(-1, "backSpace"))
                ls.add(faceLs)
            }
        }
        allExpressionLs = ls

        for (i in ls) {
            // One GridView page per group of expressions; its cells go to buildExpressionChatMsg.
            val moveLayout = LayoutInflater.from(context).inflate(R.layout.item_expression_index_gv_layout, null)
            val gv = moveLayout.findViewById<GridView>(R.id.chat_expression_index_item_gv)

            viewLs.add(moveLayout)

            val adapter = ExpressionImageAdapter(context)
            adapter.mDataList.addAll(i)
            adapter.notifyDataSetChanged()
            gv.adapter = adapter

            gv.setOnItemClickListener { _, _, position, _ ->
                buildExpressionChatMsg(gv, position)
            }
        }
        val size = allExpressionLs!!.size

        // One indicator dot per page. The old dots are removed first so a rebuild does not add a
        // second row of dots.
        msg_content_expression_index_ll.removeAllViews()
        for (i in 0 until size) {
            val img = ImageView(context)
            //设置布局
            val para = LinearLayout.LayoutParams(-2, -2)
            //底部图片的间距
            para.leftMargin = BigDecimal((10 * context!!.resources.displayMetrics.density).toDouble()).setScale(0, 0).toInt()
            //设置图片
            img.setImageResource(R.drawable.common_viewpager_indicator)
            img.layoutParams = para
            //添加到父布局
            msg_content_expression_index_ll.addView(img)

            if (i == selectPos) {
                img.isSelected = true
            } else {
                img.isSelected = false
            }
        }
        msg_content_expression_vp.adapter = CommonPagerAdapter(viewLs)
        // On each page change the page is saved in selectPos and only the matching dot is marked
        // selected.
        msg_content_expression_vp.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(arg0: Int) {

            }

            override fun onPageScrolled(postion: Int, arg1: Float, arg2: Int) {

            }

            override fun onPageSelected(postion: Int) {
                selectPos = postion

                val indexSize = msg_content_expression_index_ll.childCount
                for (i in 0 until indexSize) {
                    val img = msg_content_expression_index_ll.getChildAt(i) as ImageView
                    if (postion == i) {
                        img.isSelected = true
                    } else {
                        img.isSelected = false
                    }
                }
            }
        })
    }

    /**
     * Backspace cells (drableId below 0) delete from the text before the cursor; other cells
     * insert the expression code shown as its image.
     */
    private fun buildExpressionChatMsg(gridView: GridView, position: Int) {
        val expression = gridView.getItemAtPosition(position) as Expression
        val selectionStart = chat_room_content_et.selectionStart
        val editableText = chat_room_content_et.editableText
        val textBeforeCursor = editableText.toString().substring(0, selectionStart)
        if (expression.drableId < 0) {
            // backspace: remove a whole "[...]" expression code before the cursor, otherwise one character
            if (selectionStart > 0) {
                var deleted = false
                // The search for a "[…]" code starts 4 characters before the cursor (3 when the
                // text is exactly 3 long), and the match must end at the cursor. For example,
                // "hi[ab]" with the cursor at 6 matches "[ab]" from index 2 and deletes all 4
                // characters; any other case deletes one character.
                val matcher = Pattern.compile("\\[\\S*\\]").matcher(textBeforeCursor)
                if (textBeforeCursor.length >= 3
                        && (if (textBeforeCursor.length == 3) matcher.find(textBeforeCursor.length - 3) else matcher.find(textBeforeCursor.length - 4))) {
                    val code = matcher.group()
                    if (textBeforeCursor.substring(textBeforeCursor.length - code.length) == code) {
                        editableText.delete(selectionStart - code.length, selectionStart)
                        deleted = true
                    }
                }
                if (!deleted) {
                    editableText.delete(selectionStart - 1, selectionStart)
                }
            }
        } else {
            // The text keeps the expression code and the ImageSpan (mode 0, bottom-aligned) draws
            // the icon over it, so the sent text contains the code. Flag 33 is
            // SPAN_EXCLUSIVE_EXCLUSIVE, so text typed next to it stays plain.
            val drawable = resources.getDrawable(expression.drableId)
            val iconSize = resources.getDimension(R.dimen.expression_list_item_iv_wh).toInt()
            drawable.setBounds(0, 0, iconSize, iconSize)
            val span = ImageSpan(drawable, 0)
            val spannable = SpannableString(expression.code)
            spannable.setSpan(span, 0, expression.code.length, 33)
            // A cursor at the end (equal to the length) or at -1 appends.
            if (selectionStart >= 0 && selectionStart < editableText.length) {
                editableText.insert(selectionStart, spannable)
            } else {
                editableText.append(spannable)
            }
        }
    }

    @SuppressLint("SetTextI18n")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                // Recorded video from VideoRecordActivity. The duration in ms becomes seconds
                // rounded up, so 2300 ms is sent as 3. The MediaPlayer is released in finally even
                // when prepare throws, and an IOException shows the send-failure toast.
                16388 -> {
                    if (data!!.hasExtra("recordVideoPath")) {
                        val videoPath = data.getStringExtra("recordVideoPath")
                        val videoFile = File(videoPath!!)
                        val uri = ResourcesFlusher.getUriForFile(context, videoFile)
                        if (uri != null) {
                            try {
                                val duration: Long
                                val mp = MediaPlayer()

                                duration = try {
                                    mp.setDataSource(context!!, uri)
                                    mp.prepare()
                                    Math.ceil((mp.duration.toFloat() / 1000).toDouble()).toLong()
                                } finally {
                                    mp.release()
                                }

                                val thumbPath = (PathUtil.get().getSaveImagePath(context)
                                        + System.currentTimeMillis() + "_video_thumb.jpg")
                                // The MINI_KIND frame becomes the thumbnail and supplies the video
                                // width and height sent with the file (0 when the video gives no frame).
                                val videoThumb = ThumbnailUtils.createVideoThumbnail(videoFile.path, MediaStore.Images.Thumbnails.MINI_KIND)

                                val outputStream = FileOutputStream(thumbPath)
                                videoThumb?.compress(Bitmap.CompressFormat.JPEG, 100, outputStream)
                                outputStream.close()

                                val fileInfo = FileInfoBean(videoFile.name, null, FileTypeUtils.FileType.VIDEO, videoFile.length())
                                fileInfo.setVideoInfo(videoThumb?.width ?: 0, videoThumb?.height ?: 0, duration.toInt(), null)
                                fileInfo.locPath = videoFile.path

                                // The file goes out with the chat type, conversation id and group
                                // name.
                                ChatMsgManager.getInstance().sendFile(fileInfo, chatType, easeMobAccount, getGroupName())
                            } catch (e: IOException) {
                                e.printStackTrace()
                                showToast(R.string.err_video_send_fail)
                            }

                        } else {
                            showToast(R.string.err_video_send_fail)
                        }
                    } else {
                        showToast(R.string.err_file)
                    }
                }

                // The album's or the camera's picture goes through the activity's picture helper
                // (compressed), then ChatActivity.whenGetFinalImage sends it.
                ResourcesFlusher.TAG_MY_ALBUM, ResourcesFlusher.TAG_MY_CAMERA -> {
                    // The camera path is the one saved in cameraImagePath before the camera was
                    // started with it as EXTRA_OUTPUT; an album result is turned from its uri into
                    // a path. A missing or non-file path shows the file error toast.
                    val path = if (requestCode == ResourcesFlusher.TAG_MY_CAMERA) cameraImagePath else ResourcesFlusher.getPathByUri4kitkat(context, data?.data)
                    val chatActivity = activity as ChatActivity
                    if (path != null && File(path).isFile) {
                        (chatActivity.iPickPicture as PickPictureHelper).dealPicture(path, chatActivity)
                    } else {
                        showToast(R.string.err_file)
                    }
                }

                20482 -> {
                    // The place picked in LocationActivity becomes a location message; its push
                    // text is the localized location label.
                    if (data != null && data.hasExtra("address_detail")) {
                        val poiInfo = data.getParcelableExtra<PoiInfo>("address_detail")
                        val localMessage = EMMessage.createLocationSendMessage(
                                poiInfo.location.latitude,
                                poiInfo.location.longitude,
                                poiInfo.address,
                                easeMobAccount)

                        sendMessage(localMessage, getString(R.string.msg_location), chatType)
                    } else {
                        showToast(R.string.err_location_send_fail)
                    }
                }

                16389 -> {
                    // The chosen file is sent as a FileInfoBean with showType 0; a uri that gives
                    // no path shows the file error toast.
                    val path = ResourcesFlusher.getPathByUri4kitkat(context, data!!.data)
                    if (!path.isNullOrEmpty()) {
                        val file = File(path)
                        val fileBean = FileInfoBean(file.name, null, FileTypeUtils.getFileType(path), file.length())
                        fileBean.showType = 0

                        fileBean.locPath = path
                        ChatMsgManager.getInstance().sendFile(fileBean, chatType, easeMobAccount, getGroupName())
                    } else {
                        showToast(R.string.err_file)
                    }
                }

                // Forwards the checked rows to each picked target. The title names the contact and
                // the logged-in member in single chats, otherwise a group string. A target of type
                // 1 is sent with sendType 1 and any other type with 2.
                20499 -> if (data != null) {

                    val result = data.getParcelableArrayListExtra<SelectContactResultBean>("intent_extra_select_member")
                    // An empty or missing selection returns here, so the list stays in
                    // multi-select mode.
                    if (result.isNullOrEmpty()) {
                        return
                    }

                    val bean = MsgForwardBean()
                    val title = if (contact != null) {
                        getString(R.string.str_forward_contact, contact!!.name, MemberManager.currentLoginMember!!.name)
                    } else {
                        getString(R.string.str_forward_group)
                    }
                    bean.title = title
                    val list = chatRvAdapter.getCheckedChatInfoObj().map { it.forwardMsgBean }
                    bean.setForwardMsgList(ArrayList(list))

                    result.forEach {
                        val sendType = if (it.type == 1) {
                            1
                        } else {
                            2
                        }
                        ChatMsgManager.getInstance().transmitMsgForward(bean, sendType, it.easemobId, it.name)
                    }

                    cancelForwardMsg()
                    showToast(R.string.str_message_forward_send)
                }

                // Result from the group settings screen. Same steps as initData's group branch,
                // except that a group no longer stored locally leaves the screen unchanged and
                // nothing is fetched.
                100 -> {
                    chatRvAdapter.showNickname = true
                    chatGroup = ChatGroupManager.getChatGroup(easeMobAccount)
                    if (chatGroup != null) {
                        setHeaderTitle(chatGroup!!.name)
                        if (chatGroup!!.type == 2) {
                            groupContacts = ContactManager.getAllContacts()
                            setHeaderTitle(chatGroup!!.name)
                            tv_group_member_number.text = "(${groupContacts.size})"
                            tv_group_member_number.visibility = View.VISIBLE
                        } else if (chatGroup!!.members.isNullOrEmpty()) {
                            userModel.getGroupInfo(chatGroup!!.easemobId, updateAction)
                        } else {
                            groupContacts = ChatGroupManager.getChatGroupContacts(chatGroup!!.groupId)
                            if (groupContacts.isEmpty()) {
                                userModel.getGroupInfo(chatGroup!!.easemobId, updateAction)
                            }
                            setHeaderTitle(chatGroup!!.name)
                            tv_group_member_number.text = "(${groupContacts.size})"
                            tv_group_member_number.visibility = View.VISIBLE
                        }
                    }
                }
            }
        }
    }

    /**
     * Closes the emoji panel and puts the emoji icon back.
     */
    fun dealFaceGone() {
        msg_content_expression_ll.visibility = View.GONE
        chat_room_select_face_iv.setImageResource(R.mipmap.chat_room_expression)
    }

    /**
     * Puts the voice icon back and shows the text field.
     */
    fun dealSpeakTvGone() {
        chat_room_send_voice_iv.setImageResource(R.mipmap.chat_room_voice)
        chat_room_content_et.visibility = View.VISIBLE
    }

    /**
     * Lazy so the view model is registered on first use; initData, group events and the settings
     * result share it.
     */
    val userModel by lazy { registerViewModel<UserModel>(UserModel::class.java) }
    private val appModel by lazy { registerViewModel<AppModel>(AppModel::class.java) }
    /**
     * One listener for every getGroupInfo call in this fragment, built with this fragment.
     */
    val updateAction: LiveDataListener<CompanyGroupInfoBean2> by lazy { LiveDataListener(this, UpdateActionCallback()) }

    /**
     * Holds the fragment weakly and reads the grid adapter once, when it is built, so it must be
     * created after chatMultimediaRvAdapter is set, as initView does.
     */
    class ChatMultimediaItemClickListener(f: ChatFragment) : SimpleRvAdapter.OnItemClickListener<ChatMultimediaBean> {
        private var mFragment: WeakReference<ChatFragment> = WeakReference(f)
        private val adapter: SimpleRvAdapter<*>? = f.chatMultimediaRvAdapter

        override fun onClick(view: View?, data: ChatMultimediaBean?, position: Int) {
            val fragment = mFragment.get()!!
            // The clicked item is looked up by position in the adapter data, not taken from the
            // data argument.
            when (adapter!!.mData[position]) {
                is ChatMultimediaBean -> {
                    val multimedia = adapter.mData[position] as ChatMultimediaBean
                    when (multimedia.multimediaType) {
                        // With storage permission, opens the image picker; the result comes back
                        // under TAG_MY_ALBUM.
                        ChatMultimediaBean.MultimediaType.PHOTO -> {
                            val disposable = ResourcesFlusher.showAction
                            disposable?.dispose()
                            val action = RxPermissions.getInstance(view!!.context).request(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                                    .subscribe { aBoolean ->
                                        if (aBoolean) {
                                            try {
                                                val intent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
                                                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*")
                                                fragment.startActivityForResult(intent, ResourcesFlusher.TAG_MY_ALBUM)
                                            } catch (e: Exception) {
                                                fragment.showToast(R.string.toast_unknow_error)
                                            }

                                        } else {
                                            fragment.showToast("请打开图片读取权限")
                                        }
                                    }
                            ResourcesFlusher.showAction = action
                        }

                        ChatMultimediaBean.MultimediaType.TAKE_PICTURE -> {
                            val strCameraImgPath = PathUtil.get().cameraImagePath

                            val savePicPath = File(strCameraImgPath)
                            // The target path is stored on the fragment before asking for
                            // permission, so onActivityResult can find the photo under
                            // TAG_MY_CAMERA.
                            fragment.cameraImagePath = strCameraImgPath
                            val disposables = ResourcesFlusher.showAction
                            disposables?.dispose()
                            val actions = RxPermissions.getInstance(view!!.context).request(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                    .subscribe { aBoolean ->
                                        if (aBoolean) {
                                            val cameraIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)

                                            val uri = ResourcesFlusher.getUriForFile(view.context, savePicPath)
                                            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri)
                                            // A toast replaces the launch when no app can handle
                                            // the capture intent.
                                            if (cameraIntent.resolveActivity(view.context.packageManager) != null) {
                                                fragment.startActivityForResult(cameraIntent, ResourcesFlusher.TAG_MY_CAMERA)
                                            } else {
                                                fragment.showToast("设备暂无相机")
                                            }
                                        } else {
                                            fragment.showToast("请打开相机与存储权限")
                                        }
                                    }
                            ResourcesFlusher.showAction = actions
                        }
                        ChatMultimediaBean.MultimediaType.VIDEO -> {
                            val disposabless = ResourcesFlusher.showAction
                            disposabless?.dispose()
                            val actionss = RxPermissions.getInstance(view!!.context).request(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO)
                                    .subscribe { granted ->
                                        if (granted) {
                                            // Once camera, storage and audio are granted,
                                            // onPermissionGranted(260) starts the recorder.
                                            fragment.onPermissionGranted(260)
                                        } else {
                                            fragment.showToast("请打开相机、录音与存储权限")
                                        }
                                    }
                            ResourcesFlusher.showAction = actionss
                        }

                        // Goes through showFileChooser, which checks the activity is still alive
                        // first.
                        ChatMultimediaBean.MultimediaType.FILE -> fragment.showFileChooser()

                        ChatMultimediaBean.MultimediaType.VOICE_INPUT -> {
                            val disposable = ResourcesFlusher.showAction
                            disposable?.dispose()
                            val action = RxPermissions.getInstance(view!!.context).request(Manifest.permission.RECORD_AUDIO,
                                    Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                    .subscribe { granted ->
                                        if (granted) {
                                            val window = BaseVoiceDialog(fragment.activity)
                                            // The voice dialog counts down from 60000 ms in 1000
                                            // ms ticks; the listener gets the conversation type,
                                            // id and group name it needs to send.
                                            val timer = VoiceCountDownTimer(60000, 1000, window)
                                            window.listener = VoiceDialogListener(window, fragment.conversation.type, fragment.easeMobAccount, fragment.getGroupName(), timer, fragment.activity)
                                            window.showDialog()
                                        }
                                    }
                            ResourcesFlusher.showAction = action
                        }

                        ChatMultimediaBean.MultimediaType.LOCATION -> {
                            val disposabl = ResourcesFlusher.showAction
                            disposabl?.dispose()
                            // With phone-state and storage permission, opens LocationActivity; the
                            // chosen place returns under 20482.
                            val action = RxPermissions.getInstance(view!!.context).request(Manifest.permission.READ_PHONE_STATE,
                                    Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                    .subscribe { granted ->
                                        if (granted) {
                                            val intent = Intent(fragment.activity, LocationActivity::class.java)
                                            fragment.startActivityForResult(intent, 20482)
                                        } else {
                                            fragment.showToast("请打开读取设备信息与存储权限")
                                        }
                                    }
                            ResourcesFlusher.showAction = action
                        }
                        else -> {}
                    }
                }
            }
        }
    }
}
