/*
 * Base for acting on a chosen chat message: forward and delete must be implemented, while copy
 * does nothing by default.
 */
package com.calvimex.cochat.base;

import com.calvimex.chatbase.bean.ChatInfoObj;

public abstract class DealMsgListener {
    public abstract void onTransmit(ChatInfoObj chatInfoObj);

    public void onCopy(ChatInfoObj chatInfoObj) {
    }

    public abstract void onDelete(ChatInfoObj chatInfoObj);
}
