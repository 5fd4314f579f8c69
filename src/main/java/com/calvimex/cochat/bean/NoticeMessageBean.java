/*
 * Holds one group notice event: an int action code, an id, an untyped data payload and a text
 * message, with plain getters and setters.
 */
package com.calvimex.cochat.bean;

public class NoticeMessageBean {

    // 群创建成功
    public static final int ACTION_GROUP_CREATE = 100;
    // 群成员加入
    public static final int ACTION_GROUP_MEMBER_ADD = 101;
    // 群成员被移除
    public static final int ACTION_GROUP_MEMBER_REMOVE = 102;
    // 群名被修改
    public static final int ACTION_GROUP_UPDATE_NAME = 103;
    // 群公告被修改
    public static final int ACTION_GROUP_UPDATE_NOTICE = 104;

    /**
     * setAction stores any int without checking; the ACTION_GROUP_* constants above span 100 to
     * 104.
     */
    public int action;
    public String id;
    public Object data;
    /**
     * Starts as an empty string, so getMessage returns "" rather than null until another value is
     * set.
     */
    public String message = "";

    public int getAction() {
        return action;
    }

    public Object getData() {
        return data;
    }

    public String getId() {
        return id;
    }

    public String getMessage() {
        return message;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
