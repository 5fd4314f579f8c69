/*
 * Entry for a forwarded task: type TASK and preview text from the msg_task string resource, with
 * no extra fields.
 */
package com.calvimex.chatbase.bean.forwardMsgBean;

import com.calvimex.chatbase.R;

/**
 *
 * 描述：转发发送任务
 */
public class TaskForwardBean extends BaseForwardMsgBean
{
    @Override
    public int getForwardMsgType()
    {
        return ForwardMsgType.TASK;
    }
    
    @Override
    public String getForwardMsgContent()
    {
        return getString(R.string.msg_task);
    }
}
