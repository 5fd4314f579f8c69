/*
 * Handles copy, delete and forward for text messages, working on the chat fragment and row
 * position it is given.
 */
package com.calvimex.cochat.ui.chat

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import com.calvimex.cochat.util.ResourcesFlusher

import com.calvimex.chatbase.bean.ChatInfoObj
import com.calvimex.cochat.base.DealMsgListener
import com.hyphenate.chat.EMTextMessageBody

class TextMsgListener(val fragment: ChatFragment,val position:Int):DealMsgListener() {

    override fun onCopy(chatInfoObj: ChatInfoObj) {
        // Copying needs the fragment to be attached, because activity is force-unwrapped, and the
        // body must be a text body or the cast throws.
        val cm = fragment.activity!!.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        cm.primaryClip = ClipData.newPlainText("text", (chatInfoObj.emMessage.body as EMTextMessageBody).message)
    }

    override fun onDelete(chatInfoObj: ChatInfoObj) {
        fragment.conversation.removeMessage(chatInfoObj.emMessage.msgId)
        fragment.chatRvAdapter.removeData(position)
    }

    override fun onTransmit(chatInfoObj: ChatInfoObj) {
        // Forwarding always uses the message text, even when it is empty, unlike the common
        // listener.
        fragment.startActivity(
            ResourcesFlusher.transmitMsgIntent(fragment.context,chatInfoObj.msgText, chatInfoObj.messageType)
        )
    }

}
