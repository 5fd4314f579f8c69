/*
 * Entry for a special message: type SPECIAL_MSG (-1) and preview text from the msg_special string
 * resource, with no extra fields.
 */
package com.calvimex.chatbase.bean.forwardMsgBean;

import com.calvimex.chatbase.R;

/**
 *
 * 描述：转发特殊类型的消息
 */
public class SpecialForwardBean extends BaseForwardMsgBean
{
    @Override
    public int getForwardMsgType()
    {
        return ForwardMsgType.SPECIAL_MSG;
    }
    
    @Override
    public String getForwardMsgContent()
    {
        return getString(R.string.msg_special);
    }
}
