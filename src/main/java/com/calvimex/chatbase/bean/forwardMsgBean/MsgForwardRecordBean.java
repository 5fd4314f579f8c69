/*
 * Entry for a forwarded chat record: its type is MSG_RECORD and its preview text is the msg_record
 * string resource. Its own forwardMsg string is carried along but plays no part in the preview.
 */
package com.calvimex.chatbase.bean.forwardMsgBean;

import com.calvimex.chatbase.R;

/**
 *
 * 描述：转发消息的记录
 */
public class MsgForwardRecordBean extends BaseForwardMsgBean
{
    public String forwardMsg;
    
    @Override
    public int getForwardMsgType()
    {
        return ForwardMsgType.MSG_RECORD;
    }
    
    public String getForwardMsg()
    {
        return forwardMsg;
    }
    
    @Override
    public String getForwardMsgContent()
    {
        return getString(R.string.msg_record);
    }
    
    public void setForwardMsg(String forwardMsg)
    {
        this.forwardMsg = forwardMsg;
    }
}
