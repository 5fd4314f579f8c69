/*
 * Event carrying a chat-room EMMessage to append, held in a final field.
 */
package com.calvimex.cochat.base.event;

import com.hyphenate.chat.EMMessage;

public class AppendChatRoomMsgEvent {
    public final EMMessage message;

    public AppendChatRoomMsgEvent(EMMessage message) {
        this.message = message;
    }
}
