/*
 * Wraps a single EMMessage in an event object that holds no other state.
 */
package com.calvimex.chatbase;

import com.hyphenate.chat.EMMessage;

public class ResendMsgEvent {
    public EMMessage message;

    public ResendMsgEvent(EMMessage message){
        this.message=message;
    }
}
