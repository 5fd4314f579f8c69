/*
 * The file kind of forwarded message: it carries the file's URL, name and size, reports the FILE
 * type and uses the msg_file string resource as its preview text.
 */
package com.calvimex.chatbase.bean.forwardMsgBean;

import com.calvimex.chatbase.R;

/**
 *
 * 描述：转发文件消息
 */
public class FileForwardBean extends BaseForwardMsgBean
{
    /**
     * Read back as AnalysisForwardMsgBean.fileUrl, fileName and fileSize.
     */
    public String fileUrl;
    public String fileName;
    public long fileSize;

    @Override
    public int getForwardMsgType()
    {
        return ForwardMsgType.FILE;
    }

    @Override
    public String getForwardMsgContent()
    {
        return getString(R.string.msg_file);
    }
}
