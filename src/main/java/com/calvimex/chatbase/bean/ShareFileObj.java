/*
 * Wraps one FileInfoBean in a field named fileInfo, with plain getter and setter access.
 */
package com.calvimex.chatbase.bean;

public class ShareFileObj
{
    public FileInfoBean fileInfo;
    
    public FileInfoBean getFileInfo()
    {
        return fileInfo;
    }
    
    public void setFileInfo(FileInfoBean fileInfo)
    {
        this.fileInfo = fileInfo;
    }
}
