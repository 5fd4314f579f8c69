/*
 * Hosts the chat fragment and handles the screen-level work around it. initView registers for
 * EventBus, sets up image picking with this activity as the IFinalImage receiver, and finds the
 * ChatFragment. A back press first closes forward mode, the emoji panel or the multimedia panel,
 * one per press, before the activity itself may close. onGroupDestroyed handles a
 * GroupDestroyEvent for the open conversation by showing a toast, deleting the local group and
 * conversation, and finishing. whenGetFinalImage sends each picked image as a file message through
 * ChatMsgManager, using the fragment's chat type and account.
 */
package com.calvimex.cochat.ui.chat

import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import com.calvimex.appbase.imageloader.FinalImage
import com.calvimex.appbase.imageloader.IFinalImage
import com.calvimex.appbase.utils.FileTypeUtils
import com.calvimex.chatbase.bean.FileInfoBean
import com.calvimex.cochat.R.id
import com.calvimex.cochat.base.BaseDealImageActivity
import com.calvimex.cochat.base.chat.ChatMsgManager
import com.calvimex.cochat.base.event.GroupDestroyEvent
import com.calvimex.cochat.base.image.DealImageConfig
import com.calvimex.cochat.base.image.PickPictureHelper
import com.calvimex.cochat.db.manager.ChatGroupManager
import com.hyphenate.chat.EMClient
import com.smartcloud.cochat.R
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 聊天界面
 */
open class ChatActivity : BaseDealImageActivity(), IFinalImage {

    /**
     * This is null when no fragment has the id chatFragment. The getter and whenGetFinalImage use
     * !!, so both assume the fragment exists.
     */
    var chatFragment: ChatFragment? = null

    override fun initView(savedInstanceState: Bundle?) {
        registerEventBus(this)
        initPickPicture(PickPictureHelper(this, DealImageConfig()), this)
        chatFragment =
            supportFragmentManager.findFragmentById(R.id.chatFragment) as ChatFragment?
        chatFragment?.run {
            // requireView throws IllegalStateException if the fragment's view has not been created
            // yet.
            specialViews = listOf(
                requireView().findViewById<Button>(R.id.chat_room_sent_msg_bt),
                requireView().findViewById<ImageView>(R.id.chat_room_send_voice_iv)
            )
        }
    }

    // 是否需要响应返回操作
    private val isNeedCancelFaceChildView: Boolean
        get() {
            var needActivityCancel = true
            chatFragment!!.run {
                // Panels are checked in a fixed order, and the first visible one is closed and
                // uses up the press. If forwarding and emoji are both showing, the first press
                // only cancels forwarding.
                needActivityCancel = when {
                    requireView().findViewById<ConstraintLayout>(R.id.msg_forward_cl).visibility == View.VISIBLE -> {// 正在转发消息
                        cancelForwardMsg()
                        false
                    }
                    requireView().findViewById<LinearLayout>(R.id.msg_content_expression_ll).visibility == View.VISIBLE -> {// 正在使用表情
                        dealFaceGone()
                        false
                    }
                    requireView().findViewById<RecyclerView>(R.id.chat_room_multimedia_rv).visibility == View.VISIBLE -> {// 正在使用扩展项目
                        // Unlike the other two branches, the multimedia panel is hidden directly
                        // instead of through a fragment method.
                        requireView().findViewById<RecyclerView>(R.id.chat_room_multimedia_rv).visibility = View.GONE
                        false
                    }
                    else -> {// 由Activity响应返回
                        true
                    }
                }
            }
            return needActivityCancel
        }

    override fun onBackPressed() {
        // Reading the property has a side effect, since it may close a panel. The activity only
        // goes back when nothing was open.
        if (isNeedCancelFaceChildView) {
            super.onBackPressed()
        }
    }

    override fun onDestroy() {
        // This pairs with the registerEventBus call in initView, so no events reach the activity
        // once it is destroyed.
        unregisterEventBus(this)
        super.onDestroy()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onGroupDestroyed(event: GroupDestroyEvent) {
        val easeMobAccount = intent.getStringExtra("easeMobAccount")
        // TextUtils.equals compares safely even when the extra is null. Events for other
        // conversations are ignored.
        if (TextUtils.equals(easeMobAccount, event.easemobId)) {
            // The group is read before it is deleted, so its name is still there for the kicked
            // toast.
            val chatGroup = ChatGroupManager.getChatGroup(event.easemobId)
            when (event.reason) {
                // Reason 1 names the group when it is known. Reason 2 shows a fixed toast saying
                // the owner dissolved the group, and any other reason shows err_unknown.
                1 -> {
                    val message = if (chatGroup == null) {
                        getString(R.string.str_notice_group_kicked_unknown)
                    } else {
                        getString(R.string.str_format_notice_group_kicked, chatGroup.name)
                    }
                    showToast(message)
                }
                2 -> {
                    showToast("群主已解散此群聊")
                }
                else -> {
                    showToast(getString(R.string.err_unknown))
                }
            }
            // The local group row is deleted only if one exists, but the conversation is always
            // deleted. Passing true also removes its stored messages.
            if (chatGroup != null) {
                ChatGroupManager.delete(chatGroup)
            }
            EMClient.getInstance().chatManager().deleteConversation(event.easemobId, true)
            finish()
        }
    }

    override fun prepareOnCreate() {
        // 启用内容过渡动画
        window.requestFeature(Window.FEATURE_CONTENT_TRANSITIONS)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_chat
    }

    override fun whenGetFinalImage(list: List<FinalImage>, origin: Boolean) {
        chatFragment!!.run {
            // Each picked image becomes its own file message, sent in list order.
            list.forEach {
                val bean = FileInfoBean(
                    it.name,
                    null,
                    FileTypeUtils.FileType.IMAGE,
                    it.size
                )
                // The send uses chatType, easeMobAccount and getGroupName() from the fragment,
                // which run brings into scope.
                bean.showType = 1
                bean.setLocPath(it.compressPath)
                bean.setImageInfo(it.width, it.height, null)
                // 向服务器发送图片
                ChatMsgManager.SingletonHolder.INSTANCE.sendFile(bean, chatType, easeMobAccount, getGroupName())
            }
        }
    }
}
