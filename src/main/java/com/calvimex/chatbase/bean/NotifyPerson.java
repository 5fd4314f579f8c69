/*
 * Names one notified person by chat account and nickname. Its setters return this so calls can be
 * chained, and ConversationObj compares easeAccount with the current user ignoring case.
 */
package com.calvimex.chatbase.bean;

public class NotifyPerson {
    public String easeAccount;
    public String nickname;

    public String getEaseAccount() {
        return easeAccount;
    }

    public String getNickname() {
        return nickname;
    }

    public NotifyPerson setEaseAccount(String easeAccount) {
        this.easeAccount = easeAccount;
        return this;
    }

    public NotifyPerson setNickname(String nickname) {
        this.nickname = nickname;
        return this;
    }
}
