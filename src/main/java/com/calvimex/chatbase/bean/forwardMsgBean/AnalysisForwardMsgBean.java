/*
 * Read-only view of one forwarded message entry: the shared sender fields plus the fields of every
 * message kind, in one flat class. MsgForwardBean.getForwardMsgList fills a list of these from its
 * forwardMsg JSON, so an entry written from any forward bean subclass reads back into this single
 * type. Its field names line up with those of BaseForwardMsgBean and its subclasses.
 */
package com.calvimex.chatbase.bean.forwardMsgBean;

/**
 *
 * 描述：用于区分不同类型的发送消息
 */
public class AnalysisForwardMsgBean
{
    public String easeAccount;
    public String name;
    public String avatar;
    public long msgTime;
    /**
     * Holds the ForwardMsgType value stored with the entry; callers can check it to know which
     * group of fields below applies.
     */
    public int forwardMsgType;
    public String forwardMsgTypeContent;
    public String forwardMsg;
    
    //文本
    public String content;
    
    //图片
    public String imageUrl;
    
    //视频
    public String videoUrl;
    
    //文件
    public String fileUrl;
    public String fileName;
    public long fileSize;
    
    //位置
    public String address;
    public double latitude;
    public double longitude;
    
    public String getAddress()
    {
        return address;
    }
    
    public String getAvatar()
    {
        return avatar;
    }
    
    public String getContent()
    {
        return content;
    }
    
    public String getEaseAccount()
    {
        return easeAccount;
    }
    
    public String getFileName()
    {
        return fileName;
    }
    
    public long getFileSize()
    {
        return fileSize;
    }
    
    public String getFileUrl()
    {
        return fileUrl;
    }
    
    public String getForwardMsg()
    {
        return forwardMsg;
    }
    
    public int getForwardMsgType()
    {
        return forwardMsgType;
    }
    
    public String getForwardMsgTypeContent()
    {
        return forwardMsgTypeContent;
    }
    
    public String getImageUrl()
    {
        return imageUrl;
    }
    
    public double getLatitude()
    {
        return latitude;
    }
    
    public double getLongitude()
    {
        return longitude;
    }
    
    public String getName()
    {
        return name;
    }
    
    public String getVideoUrl()
    {
        return videoUrl;
    }
    
    public long getMsgTime()
    {
        return msgTime;
    }
}
