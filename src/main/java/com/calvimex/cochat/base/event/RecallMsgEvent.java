/*
 * Event carrying a recalled message's old id together with the new tips EMMessage to show.
 */
package com.calvimex.cochat.base.event;

import com.hyphenate.chat.EMMessage;

public class RecallMsgEvent {
    public String oldMsgId;
    public EMMessage newTipsMsg;

    public RecallMsgEvent(String oldMsgId, EMMessage newTipsMsg) {
        this.oldMsgId = oldMsgId;
        this.newTipsMsg = newTipsMsg;
    }
}
