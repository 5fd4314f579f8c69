/*
 * Carries a task's name and id, the builder's id, name and chat account, a feedback image count
 * and a list of picture strings. It is Parcelable. The Parcel constructor and writeToParcel handle
 * the five strings, the int and the list in the same fixed order, which differs from the
 * declaration order.
 */
package com.calvimex.chatbase.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class NotifyTaskInfoBean implements Parcelable{
    public String taskName;
    public String builderEaseAccount;
    public String builderId;
    public String builderName;
    public String taskId;
    /**
     * A separate count; nothing here keeps it equal to the size of taskPictures.
     */
    public int feedbackImageNum;
    public List<String> taskPictures;

    public NotifyTaskInfoBean() {
    }

    /**
     * Reads taskName, taskId, builderId, builderName, builderEaseAccount in the order
     * writeToParcel writes them. Only that pairing matters to the Parcel format, not the field
     * order above.
     */
    public NotifyTaskInfoBean(Parcel in) {
        taskName = in.readString();
        taskId = in.readString();
        builderId = in.readString();
        builderName = in.readString();
        builderEaseAccount = in.readString();
        feedbackImageNum = in.readInt();
        // Pairs with writeStringList: a null list is written with length -1 and comes back null,
        // while an empty list comes back as a new empty ArrayList.
        taskPictures = in.createStringArrayList();
    }

    public String getBuilderEaseAccount() {
        return builderEaseAccount;
    }

    public String getBuilderId() {
        return builderId;
    }

    public String getBuilderName() {
        return builderName;
    }

    public int getFeedbackImageNum() {
        return feedbackImageNum;
    }

    public String getTaskId() {
        return taskId;
    }

    public String getTaskName() {
        return taskName;
    }

    public List<String> getTaskPictures() {
        return taskPictures;
    }

    public void setBuilderEaseAccount(String builderEaseAccount) {
        this.builderEaseAccount = builderEaseAccount;
    }

    public void setBuilderId(String builderId) {
        this.builderId = builderId;
    }

    public void setBuilderName(String builderName) {
        this.builderName = builderName;
    }

    public void setFeedbackImageNum(int feedbackImageNum) {
        this.feedbackImageNum = feedbackImageNum;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public void setTaskName(String taskName) {
        this.taskName = taskName;
    }

    public void setTaskPictures(List<String> taskPictures) {
        this.taskPictures = taskPictures;
    }

    public static final Creator<NotifyTaskInfoBean> CREATOR = new Creator<NotifyTaskInfoBean>() {
        @Override
        public NotifyTaskInfoBean createFromParcel(Parcel in) {
            return new NotifyTaskInfoBean(in);
        }

        @Override
        public NotifyTaskInfoBean[] newArray(int size) {
            return new NotifyTaskInfoBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.taskName);
        dest.writeString(this.taskId);
        dest.writeString(this.builderId);
        dest.writeString(this.builderName);
        dest.writeString(this.builderEaseAccount);
        dest.writeInt(this.feedbackImageNum);
        dest.writeStringList(this.taskPictures);
    }
}
