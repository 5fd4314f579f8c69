/*
 * Builds the long-press action menu for one chat message and carries out the chosen action. The
 * constructor inflates the menu and attaches a click listener that holds the listener, message and
 * activity. It hides the recall item unless the message was sent by this side and has status
 * SUCCESS. Nothing here calls show, so the menu appears only when a caller shows popupMenu. Clicks
 * go through handleMenuItem. Delete, transmit and copy go to DealMsgListener, recall sends a
 * command message, and select-more switches the chat list into multi-select mode. The helper
 * methods check a message's status and attributes.
 */
package com.calvimex.cochat.ui.pop

import android.app.Activity
import android.support.constraint.ConstraintLayout
import android.support.v7.widget.PopupMenu
import android.text.TextUtils
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout

import com.calvimex.chatbase.bean.ChatInfoObj
import com.calvimex.cochat.adapter.ChatAdapter
import com.calvimex.cochat.ui.chat.ChatActivity
import com.calvimex.cochat.ui.chat.ChatFragment
import com.calvimex.cochat.base.DealMsgListener
import com.calvimex.cochat.base.chat.ChatMsgManager
import com.hyphenate.chat.EMCmdMessageBody
import com.hyphenate.chat.EMMessage
import com.hyphenate.exceptions.HyphenateException
import com.smartcloud.cochat.R

class DealMsgBox2(
    var act: Activity,
    listener: DealMsgListener,
    view: View,
    obj: ChatInfoObj
) {

    /**
     * Anchored to the given view, centred, and styled with PopupMenuMoreCentralized.
     */
    var popupMenu: PopupMenu = PopupMenu(act, view, Gravity.CENTER, 0, R.style.PopupMenuMoreCentralized)
    /**
     * Same Menu object as popupMenu.menu, so hiding an item here changes what the popup shows.
     */
    var menu: Menu = popupMenu.menu

    init {
        popupMenu.menuInflater.inflate(R.menu.deal_chat_msg_action, popupMenu.menu)
        popupMenu.setOnMenuItemClickListener(MenuItemClickListener(listener, obj, act))
        // only the sender can recall a message it has sent
        menu.findItem(R.id.chat_msg_recall).isVisible = obj.eMMessage.direct() == EMMessage.Direct.SEND && obj.eMMessage.status() == EMMessage.Status.SUCCESS
    }

    companion object {

        /**
         * Keeps its own copies of the listener, message and activity, so it needs no DealMsgBox2
         * instance.
         */
        class MenuItemClickListener(private val listener: DealMsgListener, private val obj: ChatInfoObj, private val activity: Activity) : PopupMenu.OnMenuItemClickListener {

            override fun onMenuItemClick(item: MenuItem): Boolean {
                return handleMenuItem(listener, obj, activity, item)
            }
        }

        /**
         * Every branch returns true, so every click counts as handled, including ids not listed
         * here.
         */
        private fun handleMenuItem(listener: DealMsgListener, obj: ChatInfoObj, activity: Activity, item: MenuItem): Boolean {
            return when (item.itemId) {
                R.id.chat_msg_voice -> {
                    true
                }
                R.id.chat_msg_recall -> {
                    // the conversation is told by a command; here the row becomes the recall tip
                    val message = obj.eMMessage
                    // The command goes to the same recipient with the same chat type as the
                    // original, so it reaches the same conversation.
                    val command = EMMessage.createSendMessage(EMMessage.Type.CMD)
                    command.to = message.to
                    command.chatType = message.chatType
                    command.addBody(EMCmdMessageBody(ChatInfoObj.RECALL_MSG))
                    // Both the body action and the attribute key are ChatInfoObj.RECALL_MSG. The
                    // attribute value is the msgId of the message being recalled.
                    command.setAttribute(ChatInfoObj.RECALL_MSG, message.msgId)
                    ChatMsgManager.getInstance().sendMessage(command)
                    ChatMsgManager.getInstance().setDefaultRecallMsgTips(false, message.msgId)
                    true
                }
                R.id.chat_msg_navigation -> {
                    true
                }
                R.id.chat_msg_delete -> {
                    listener.onDelete(obj)
                    true
                }
                R.id.chat_msg_transmit -> {
                    listener.onTransmit(obj)
                    true
                }
                R.id.chat_msg_copy -> {
                    listener.onCopy(obj)
                    true
                }
                R.id.chat_msg_select_more -> {
                    // In any other activity nothing changes, but the click is still reported as
                    // handled.
                    if (activity is ChatActivity) {
                        // Throws if the activity has no chatFragment yet.
                        val chatFragment: ChatFragment = activity.chatFragment!!
                        val chatRvAdapter: ChatAdapter = chatFragment.chatRvAdapter
                        chatRvAdapter.showForwardMsgCheckBox = true
                        // Rebinds every row so each one picks up the new checkbox flag.
                        chatRvAdapter.notifyDataSetChanged()
                        val chatRoomMsgContentPanelLl: LinearLayout = chatFragment
                            .requireView().findViewById<LinearLayout>(R.id.chat_room_msg_content_panel_ll)
                        // INVISIBLE keeps the input panel's space in the layout, unlike GONE,
                        // while the forward bar is shown.
                        chatRoomMsgContentPanelLl.visibility = View.INVISIBLE
                        val forwardClConstraintLayout: ConstraintLayout = chatFragment
                            .requireView().findViewById<ConstraintLayout>(R.id.msg_forward_cl)
                        forwardClConstraintLayout.visibility = View.VISIBLE
                    }
                    true
                }
                else -> true
            }
        }
    }

    /**
     * True only if the message is SUCCESS and none of the eight attribute keys has a non-empty
     * string. For example, a sent message with attribute "clock" = "1" gives false.
     */
    fun showTransmitBt(message: EMMessage): Boolean {
        return message.status() == EMMessage.Status.SUCCESS && !showThisMsgWithType(message, "RECALL_MSG")
                && !showThisMsgWithType(message, "TaskNotify") && !showThisMsgWithType(message, "VIDEO_VOICE_STATE")
                && !showThisMsgWithType(message, "FriendRecommend") && !showThisMsgWithType(message, "bulletinBoard")
                && !showThisMsgWithType(message, "appNotice") && !showThisMsgWithType(message, "approve")
                && !showThisMsgWithType(message, "clock")
    }

    /**
     * Only appNotice messages are excluded, so multi-choice covers more message kinds than
     * forwarding.
     */
    fun showMultiChoiceBt(message: EMMessage): Boolean {
        return message.status() == EMMessage.Status.SUCCESS && !showThisMsgWithType(message, "appNotice")
    }

    /**
     * Returns true only when the attribute exists and is non-empty. A HyphenateException from the
     * lookup is swallowed and counts as absent.
     */
    fun showThisMsgWithType(message: EMMessage, aType: String): Boolean {
        try {
            val type: String? = message.getStringAttribute(aType)
            if (!TextUtils.isEmpty(type)) {
                return true
            }
        } catch (e: HyphenateException) {
        }

        return false
    }
}
