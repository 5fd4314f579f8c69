/*
 * Entry for a voice message: type VOICE and preview text from the msg_voice string resource. It
 * can carry the source EMMessage, which the no-argument constructor leaves null.
 */
package com.calvimex.chatbase.bean.forwardMsgBean;

import com.calvimex.chatbase.R;
import com.hyphenate.chat.EMMessage;

/**
 *
 * 描述：转发发送语音消息
 */
public class VoiceForwardBean extends BaseForwardMsgBean
{
    public EMMessage msg;
    
    public VoiceForwardBean(EMMessage msg)
    {
        this.msg = msg;
    }
    
    public VoiceForwardBean()
    {
    }
    
    @Override
    public int getForwardMsgType()
    {
        return ForwardMsgType.VOICE;
    }
    
    @Override
    public String getForwardMsgContent()
    {
        return getString(R.string.msg_voice);
    }
}
