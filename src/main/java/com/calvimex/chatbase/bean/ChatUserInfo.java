package com.calvimex.chatbase.bean;

/**
 * Who sent a message, as a chat row shows them: avatar (a URL or a drawable id), name and member id.
 */
public class ChatUserInfo {
    private Object avatarUrl;
    private String nickName;
    private Long memberId;

    public Object getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(Object avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public Long getMemberId() {
        return memberId;
    }

    public void setMemberId(Long memberId) {
        this.memberId = memberId;
    }
}
