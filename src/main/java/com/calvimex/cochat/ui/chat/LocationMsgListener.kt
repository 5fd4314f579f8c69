/*
 * Handles delete and forward for location messages. Delete removes the stored message by id and
 * the adapter row at the construction-time position, and forward sends the location data with the
 * message type.
 */
package com.calvimex.cochat.ui.chat

import com.calvimex.cochat.util.ResourcesFlusher

import com.calvimex.chatbase.bean.ChatInfoObj
import com.calvimex.cochat.base.DealMsgListener

class LocationMsgListener(val fragment: ChatFragment, val position:Int):DealMsgListener() {
    override fun onDelete(chatInfoObj: ChatInfoObj) {
        fragment.conversation.removeMessage(chatInfoObj.emMessage.msgId)
        fragment.chatRvAdapter.removeData(position)
    }

    override fun onTransmit(chatInfoObj: ChatInfoObj) {
        fragment.startActivity(
            ResourcesFlusher.transmitMsgIntent(fragment.context,chatInfoObj.locationBean, chatInfoObj.messageType)
        )
    }
}
