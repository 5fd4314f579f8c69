package com.calvimex.chatbase.bean;

/**
 * A company notice announced in chat (the "appNotice" attribute): its id, title, content and cover picture.
 */
public class AppNoticeBean {
    public int noticeId;
    public String title;
    public String content;
    public String cover;

    public int getNoticeId() {
        return noticeId;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getCover() {
        return cover;
    }
}
