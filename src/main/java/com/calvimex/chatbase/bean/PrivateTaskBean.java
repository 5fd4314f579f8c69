/*
 * Describes a task change shown in a chat message, with an edit-type code, task name and id, the
 * names of the people involved, an expected finish time, content, feedback and a finish
 * percentage. Four predicates turn the edit code into yes-or-no checks. The bean is Parcelable:
 * the int code is written first, followed by nine strings in a fixed order.
 */
package com.calvimex.chatbase.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class PrivateTaskBean implements Parcelable {
    /**
     * A new bean defaults to 0 and so reads as a creation; a value outside 0 to 3 makes all four
     * predicates false.
     */
    public int taskEditType;//修改，创建，反馈，备注 0【创建】？1【修改】：2【反馈】：3【备注】
    public String taskName;
    public String taskId;
    public String publicName;
    public String participatorName;
    public String principalName;
    public String expectFinishTime;
    public String content;
    public String feedback;
    /**
     * Kept as text, so any numeric parsing or percent formatting is left to the caller.
     */
    public String finishPercent;

    public PrivateTaskBean() {
    }

    public String getContent() {
        return content;
    }

    public String getExpectFinishTime() {
        return expectFinishTime;
    }

    public String getFeedback() {
        return feedback;
    }

    public String getFinishPercent() {
        return finishPercent;
    }

    public String getParticipatorName() {
        return participatorName;
    }

    public String getPrincipalName() {
        return principalName;
    }

    public String getPublicName() {
        return publicName;
    }

    public int getTaskEditType() {
        return taskEditType;
    }

    public String getTaskId() {
        return taskId;
    }

    public String getTaskName() {
        return taskName;
    }

    /**
     * Each predicate tests one code, so for codes 0 to 3 exactly one of the four returns true.
     */
    public boolean isCreate() {
        return this.taskEditType == 0;
    }

    public boolean isFeedback() {
        return this.taskEditType == 2;
    }

    public boolean isTaskModify() {
        return this.taskEditType == 1;
    }

    public boolean isTaskNote() {
        return this.taskEditType == 3;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setExpectFinishTime(String expectFinishTime) {
        this.expectFinishTime = expectFinishTime;
    }

    public void setFeedback(String feedback) {
        this.feedback = feedback;
    }

    public void setFinishPercent(String finishPercent) {
        this.finishPercent = finishPercent;
    }

    public void setParticipatorName(String participatorName) {
        this.participatorName = participatorName;
    }

    public void setPrincipalName(String principalName) {
        this.principalName = principalName;
    }

    public void setPublicName(String publicName) {
        this.publicName = publicName;
    }

    public void setTaskEditType(int taskEditType) {
        this.taskEditType = taskEditType;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public void setTaskName(String taskName) {
        this.taskName = taskName;
    }

    /**
     * Reads the int taskEditType first and then the nine strings in writeToParcel's order; both
     * methods must change together.
     */
    public PrivateTaskBean(Parcel in) {
        taskEditType = in.readInt();
        taskName = in.readString();
        taskId = in.readString();
        publicName = in.readString();
        participatorName = in.readString();
        principalName = in.readString();
        expectFinishTime = in.readString();
        content = in.readString();
        feedback = in.readString();
        finishPercent = in.readString();
    }

    public static final Creator<PrivateTaskBean> CREATOR = new Creator<PrivateTaskBean>() {
        @Override
        public PrivateTaskBean createFromParcel(Parcel in) {
            return new PrivateTaskBean(in);
        }

        @Override
        public PrivateTaskBean[] newArray(int size) {
            return new PrivateTaskBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.taskEditType);
        dest.writeString(this.taskName);
        dest.writeString(this.taskId);
        dest.writeString(this.publicName);
        dest.writeString(this.participatorName);
        dest.writeString(this.principalName);
        dest.writeString(this.expectFinishTime);
        dest.writeString(this.content);
        dest.writeString(this.feedback);
        dest.writeString(this.finishPercent);
    }
}
