/*
 * Carries a task name, a hasNotifyMe flag and a message id as a Parcelable, writing and reading
 * its three fields in the same order.
 */
package com.calvimex.chatbase.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class TaskNotifyMsgTipsBean implements Parcelable
{
    public String taskName;
    /**
     * Primitive boolean, so it defaults to false and cannot be null.
     */
    public boolean hasNotifyMe;
    public String msgId;
    
    public String getMsgId()
    {
        return msgId;
    }
    
    public String getTaskName()
    {
        return taskName;
    }
    
    public boolean isHasNotifyMe()
    {
        return hasNotifyMe;
    }
    
    public void setHasNotifyMe(boolean hasNotifyMe)
    {
        this.hasNotifyMe = hasNotifyMe;
    }
    
    public void setMsgId(String msgId)
    {
        this.msgId = msgId;
    }
    
    public void setTaskName(String taskName)
    {
        this.taskName = taskName;
    }
    
    @Override
    public int describeContents()
    {
        return 0;
    }
    
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(this.taskName);
        // The flag is stored as one byte between the two strings, 1 for true and 0 for false.
        dest.writeByte(this.hasNotifyMe ? (byte) 1 : (byte) 0);
        dest.writeString(this.msgId);
    }
    
    public TaskNotifyMsgTipsBean()
    {
    }
    
    public TaskNotifyMsgTipsBean(Parcel in)
    {
        this.taskName = in.readString();
        // Any nonzero byte reads back as true, so the 1 written above gives true and 0 gives
        // false.
        this.hasNotifyMe = in.readByte() != 0;
        this.msgId = in.readString();
    }
    
    public static final Parcelable.Creator<TaskNotifyMsgTipsBean> CREATOR = new Parcelable.Creator<TaskNotifyMsgTipsBean>()
    {
        @Override
        public TaskNotifyMsgTipsBean createFromParcel(Parcel source)
        {
            return new TaskNotifyMsgTipsBean(source);
        }
        
        @Override
        public TaskNotifyMsgTipsBean[] newArray(int size)
        {
            return new TaskNotifyMsgTipsBean[size];
        }
    };
}
