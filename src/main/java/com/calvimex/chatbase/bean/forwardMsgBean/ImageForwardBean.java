/*
 * The image kind of forwarded message: it carries only the image URL, reports the IMAGE type and
 * previews as the msg_image string resource.
 */
package com.calvimex.chatbase.bean.forwardMsgBean;

import com.calvimex.chatbase.R;

/**
 *
 * 描述：转发图片消息
 */
public class ImageForwardBean extends BaseForwardMsgBean
{
    /**
     * Read back as AnalysisForwardMsgBean.imageUrl.
     */
    public String imageUrl;

    @Override
    public int getForwardMsgType()
    {
        return ForwardMsgType.IMAGE;
    }

    @Override
    public String getForwardMsgContent()
    {
        return getString(R.string.msg_image);
    }
}
