/*
 * Handles the delete and forward actions for a chat message that needs no extra cleanup, working
 * on the chat fragment and the row position it is built with.
 */
package com.calvimex.cochat.ui.chat

import com.calvimex.cochat.util.ResourcesFlusher

import com.calvimex.chatbase.bean.ChatInfoObj
import com.calvimex.cochat.base.DealMsgListener

class CommonMsgListener(val fragment: ChatFragment,val position:Int):DealMsgListener() {

    override fun onDelete(chatInfoObj: ChatInfoObj) {
        // Removes the stored message by its id and then the adapter row at the position fixed at
        // construction, so the stored message and its row are deleted together.
        fragment.conversation.removeMessage(chatInfoObj.emMessage.msgId)
        fragment.chatRvAdapter.removeData(position)
    }

    override fun onTransmit(chatInfoObj: ChatInfoObj) {
        val transmitMsg = chatInfoObj.transmitMsg
        // A message with a forward payload is forwarded as that payload; otherwise its text is
        // used, and a null or empty text starts nothing.
        if (transmitMsg != null) {
            fragment.startActivity(
                ResourcesFlusher.transmitMsgIntent(fragment.context, transmitMsg, chatInfoObj.messageType)
            )
       }else{
            if(!chatInfoObj.msgText.isNullOrEmpty()){
                fragment.startActivity(
                    ResourcesFlusher.transmitMsgIntent(fragment.context, chatInfoObj.msgText, chatInfoObj.messageType)
                )
            }
        }
    }

}
