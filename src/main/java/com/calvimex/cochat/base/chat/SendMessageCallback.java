/*
 * Status callback for a sent message that mirrors the one built inside ChatMsgManager.sendMessage.
 * It reports the outcome to an optional CommonCallback, true on success and false on failure,
 * instead of posting refresh events. Both outcomes copy eMsg's id and status onto msg and store
 * msg. Errors are also handed to the manager.
 */
package com.calvimex.cochat.base.chat;

import com.calvimex.appbase.callback.CommonCallback;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;

public class SendMessageCallback implements EMCallBack {


    private final EMMessage msg;
    private final EMMessage eMsg;
    private final ChatMsgManager manager;
    private final CommonCallback callback;

    public SendMessageCallback(ChatMsgManager manager, EMMessage msg, EMMessage eMsg, CommonCallback callback) {
        this.manager = manager;
        this.msg = msg;
        this.eMsg = eMsg;
        this.callback = callback;
    }

    @Override
    public void onSuccess() {
        // 消息发送成功
        msg.setMsgId(eMsg.getMsgId());
        msg.setStatus(eMsg.status());
        EMClient.getInstance().chatManager().updateMessage(msg);
        EMClient.getInstance().chatManager().saveMessage(msg);
        if (callback != null) {
            callback.onNext(true);
        }
    }

    @Override
    public void onError(int i, String s) {
        msg.setMsgId(eMsg.getMsgId());
        msg.setStatus(eMsg.status());
        EMClient.getInstance().chatManager().updateMessage(msg);
        EMClient.getInstance().chatManager().saveMessage(msg);
        if (callback != null) {
            callback.onNext(false);
        }
        // Lets the manager post a GroupDestroyEvent when the code is 602.
        manager.onSendMessageError(msg, i, s);
    }

    @Override
    public void onProgress(int i, String s) {
    }
}
