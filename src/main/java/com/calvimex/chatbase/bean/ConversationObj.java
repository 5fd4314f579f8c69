/*
 * Wraps one chat-SDK conversation with the display data a conversation list shows: name, avatar,
 * sex, pin and do-not-disturb flags, and a task tip. Passing the conversation to setEmConversation
 * triggers the tip parsing. initProjectNotifyText copies the task name from the last message's
 * TaskNotify attribute into msgTipsBean. initNotifyText then flags the tip when that unread last
 * message names the current user in its NotifyPerson attribute.
 */
package com.calvimex.chatbase.bean;

import android.text.TextUtils;

import com.calvimex.appbase.utils.JsonUtil;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.exceptions.HyphenateException;

public class ConversationObj {
    /**
     * Both init methods call getLastMessage on this without a null check, so it must be set before
     * they run; setEmConversation is what sets it.
     */
    public EMConversation emConversation;
    public Object avatarUrl;
    public String lastMsgUserName;
    public String nickName;
    /**
     * These two flags are boxed but read through boolean getters that unbox them, so setIsTop and
     * setIsNotDisturb turn a null argument into false.
     */
    public Boolean isTop = false;
    public Boolean isNotDisturb = false;
    public int sex;
    /**
     * Stays null until a parsed TaskNotify or a matching NotifyPerson entry creates it, so callers
     * must null-check getMsgTipsBean.
     */
    public TaskNotifyMsgTipsBean msgTipsBean;
    public boolean isSystemAccount = false;

    public ConversationObj() {
    }

    public String getLastMsgUserName() {
        return lastMsgUserName;
    }

    /**
     * Only a text last message is parsed. A HyphenateException while reading the attribute ends
     * the method and leaves msgTipsBean as it was.
     */
    public void initProjectNotifyText() {
        EMMessage lastMessage = emConversation.getLastMessage();
        if (lastMessage == null || lastMessage.getType() != EMMessage.Type.TXT)
            return;
        try {
            String taskNotify = lastMessage.getStringAttribute("TaskNotify");
            if (TextUtils.isEmpty(taskNotify))
                return;
            TaskNotifyObj taskNotifyObj = JsonUtil.INSTANCE.fromJson(taskNotify, TaskNotifyObj.class);
            // JSON without task info returns here, before any tip is created.
            if (taskNotifyObj == null || taskNotifyObj.getTaskInfo() == null)
                return;
            if (msgTipsBean == null)
                msgTipsBean = new TaskNotifyMsgTipsBean();
            msgTipsBean.setTaskName(taskNotifyObj.getTaskInfo().getTaskName());
            msgTipsBean.setMsgId(lastMessage.getMsgId());
            initNotifyText();
        } catch (HyphenateException e) {
        }

    }

    /**
     * Only ever sets hasNotifyMe to true, so a flag set by an earlier call is not cleared when a
     * later last message no longer names the user.
     */
    public void initNotifyText() {
        EMMessage lastMessage = emConversation.getLastMessage();
        if (lastMessage == null || lastMessage.getType() != EMMessage.Type.TXT)
            return;
        try {
            String notifyPersons = lastMessage.getStringAttribute("NotifyPerson");
            if (TextUtils.isEmpty(notifyPersons))
                return;
            String currentUserEaseAccount = EMClient.getInstance().getCurrentUser();
            NotifyPersonObj notifyPersonObj = JsonUtil.INSTANCE.fromJson(notifyPersons, NotifyPersonObj.class);
            if (notifyPersonObj != null && notifyPersonObj.getBeNotifyPersons() != null) {
                // mark the tip when the current user is among the unread message's notified persons
                for (NotifyPerson beNotifyPerson : notifyPersonObj.getBeNotifyPersons()) {
                    // Account match ignores case, so an entry "UserA" matches current user
                    // "usera"; a message already read skips every entry.
                    if (!currentUserEaseAccount.equalsIgnoreCase(beNotifyPerson.getEaseAccount()) || !lastMessage.isUnread())
                        continue;
                    if (msgTipsBean == null)
                        msgTipsBean = new TaskNotifyMsgTipsBean();
                    msgTipsBean.setHasNotifyMe(true);
                    msgTipsBean.setMsgId(lastMessage.getMsgId());
                    // Stops at the first match, so duplicate entries for the same user change
                    // nothing.
                    return;
                }
            }
        } catch (HyphenateException e) {
        }
    }

    public Object getAvatarUrl() {
        return avatarUrl;
    }

    public EMConversation getEmConversation() {
        return emConversation;
    }

    public boolean getIsNotDisturb() {
        return isNotDisturb;
    }

    public boolean getIsTop() {
        return isTop;
    }

    public TaskNotifyMsgTipsBean getMsgTipsBean() {
        return msgTipsBean;
    }

    public String getNickName() {
        return nickName;
    }

    public int getSex() {
        return sex;
    }

    public boolean isNotDisturb() {
        return isNotDisturb;
    }

    public boolean isSystemAccount() {
        return isSystemAccount;
    }

    public boolean isTop() {
        return isTop;
    }

    public void setAvatarUrl(Object avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public void setEmConversation(EMConversation emConversation) {
        this.emConversation = emConversation;
        initProjectNotifyText();
        // initProjectNotifyText reaches initNotifyText only when a TaskNotify with task info is
        // present, so this call covers messages that carry only a NotifyPerson attribute.
        initNotifyText();
    }

    public void setIsNotDisturb(Boolean isNotDisturb) {
        this.isNotDisturb = isNotDisturb == null ? false : isNotDisturb;
    }

    public void setIsTop(Boolean isTop) {
        this.isTop = isTop == null ? false : isTop;
    }

    public void setLastMsgUserName(String lastMsgUserName) {
        this.lastMsgUserName = lastMsgUserName;
    }

    public void setMsgTipsBean(TaskNotifyMsgTipsBean msgTipsBean) {
        this.msgTipsBean = msgTipsBean;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public void setSystemAccount(boolean systemAccount) {
        isSystemAccount = systemAccount;
    }
}
