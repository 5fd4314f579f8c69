/*
 * Entry for a text message: type TEXT, and the preview is the message content itself, so
 * initOtherInfo shows it as name, colon, content.
 */
package com.calvimex.chatbase.bean.forwardMsgBean;

/**
 *
 * 描述：转发发送文本消息
 */
public class TextForwardBean extends BaseForwardMsgBean
{
    public String content;
    
    public String getContent()
    {
        return content;
    }
    
    @Override
    public String getForwardMsgContent()
    {
        return content;
    }
    
    public void setContent(String content)
    {
        this.content = content;
    }
    
    @Override
    public int getForwardMsgType()
    {
        return ForwardMsgType.TEXT;
    }
}
