/*
 * The location kind of forwarded message: it carries the address with its latitude and longitude,
 * reports the LOCATION type and previews as the msg_location string resource.
 */
package com.calvimex.chatbase.bean.forwardMsgBean;

import com.calvimex.chatbase.R;

/**
 *
 * 描述：转发位置消息
 */
public class LocationForwardBean extends BaseForwardMsgBean
{
    /**
     * Read back as AnalysisForwardMsgBean.address, latitude and longitude.
     */
    public String address;
    public double latitude;
    public double longitude;

    @Override
    public int getForwardMsgType()
    {
        return ForwardMsgType.LOCATION;
    }

    @Override
    public String getForwardMsgContent()
    {
        return getString(R.string.msg_location);
    }
}
