/*
 * Event carrying the EMMessage that prompts a chat-room message list refresh.
 */
package com.calvimex.cochat.base.event;

import com.hyphenate.chat.EMMessage;

public class RefreshChatRoomMsgListEvent {

    public final EMMessage message;

    public RefreshChatRoomMsgListEvent(EMMessage message) {
        this.message = message;
    }
}
