/*
 * Wraps one NotifyTaskInfoBean in a field named taskInfo, with plain getter and setter access.
 */
package com.calvimex.chatbase.bean;

public class TaskNotifyObj
{
    public NotifyTaskInfoBean taskInfo;
    
    public NotifyTaskInfoBean getTaskInfo()
    {
        return taskInfo;
    }
    
    public void setTaskInfo(NotifyTaskInfoBean taskInfo)
    {
        this.taskInfo = taskInfo;
    }
}
