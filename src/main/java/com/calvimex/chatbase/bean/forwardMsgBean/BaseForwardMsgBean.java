/*
 * Base of the forward message beans: it keeps sender account, name, avatar and time, and
 * initOtherInfo turns a subclass's preview text and type into stored fields. Subclasses override
 * getForwardMsgContent and getForwardMsgType. Calling initOtherInfo after the sender name is set
 * fills forwardMsgTypeContent, showMsgContent and forwardMsgType. Those stored fields are what
 * MsgForwardBean later reads back as preview lines.
 */
package com.calvimex.chatbase.bean.forwardMsgBean;

import android.text.TextUtils;

import com.calvimex.appbase.IApplication;

/**
 *
 * 描述：转发消息的基bean
 */
public class BaseForwardMsgBean
{
    public String easeAccount;
    public String name;
    public String avatar;
    public long msgTime;
    public int forwardMsgType;
    public String forwardMsgTypeContent;
    public String showMsgContent;
    
    public String getAvatar()
    {
        return avatar;
    }
    
    public String getEaseAccount()
    {
        return easeAccount;
    }
    
    public int getForwardMsgType()
    {
        return forwardMsgType;
    }
    
    public String getForwardMsgContent()
    {
        return "";
    }
    
    public long getMsgTime()
    {
        return msgTime;
    }
    
    public String getName()
    {
        return name;
    }
    
    public String getShowMsgContent()
    {
        return showMsgContent;
    }
    
    /**
     * Resolves a string resource through IApplication.application, so that field must be set
     * before any subclass preview text is built.
     */
    public String getString(int id)
    {
        return IApplication.application.getString(id);
    }
    
    public void initOtherInfo()
    {
        forwardMsgTypeContent = getForwardMsgContent();
        
        // Prefixes the sender name and a colon unless the name is null or empty: name "Tom" with
        // content "hi" gives "Tom:hi", while an empty name gives just "hi".
        showMsgContent = TextUtils.isEmpty(getName()) ? forwardMsgTypeContent : name + ":" + forwardMsgTypeContent;
        
        forwardMsgType = getForwardMsgType();
    }
    
    public void setAvatar(String avatar)
    {
        this.avatar = avatar;
    }
    
    public void setEaseAccount(String easeAccount)
    {
        this.easeAccount = easeAccount;
    }
    
    public void setMsgTime(long msgTime)
    {
        this.msgTime = msgTime;
    }
    
    public void setName(String name)
    {
        this.name = name;
    }
}
