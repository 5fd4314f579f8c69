/*
 * Entry for a video message: type VIDEO with its URL, file name and size, but the preview shows
 * only the msg_video string resource, not the file details.
 */
package com.calvimex.chatbase.bean.forwardMsgBean;

import com.calvimex.chatbase.R;

/**
 *
 * 描述：转发视频消息
 */
public class VideoForwardBean extends BaseForwardMsgBean
{
    public String videoUrl;
    public String fileName;
    /**
     * Primitive long, so a size that was never set is 0.
     */
    public long   fileSize;
    
    public String getFileName()
    {
        return fileName;
    }
    
    public long getFileSize()
    {
        return fileSize;
    }
    
    public String getVideoUrl()
    {
        return videoUrl;
    }
    
    @Override
    public int getForwardMsgType()
    {
        return ForwardMsgType.VIDEO;
    }
    
    @Override
    public String getForwardMsgContent()
    {
        
        // Fixed resource text; the URL, name and size play no part in the preview line.
        return getString(R.string.msg_video);
    }
    
    public void setFileName(String fileName)
    {
        this.fileName = fileName;
    }
    
    public void setFileSize(long fileSize)
    {
        this.fileSize = fileSize;
    }
    
    public void setVideoUrl(String videoUrl)
    {
        this.videoUrl = videoUrl;
    }
}
