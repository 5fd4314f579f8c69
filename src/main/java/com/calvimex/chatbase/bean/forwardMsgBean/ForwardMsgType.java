/*
 * Integer codes for forwarded message kinds, all distinct: -1 for special messages and 1 to 9 for
 * the rest; each forward bean subclass returns one from getForwardMsgType.
 */
package com.calvimex.chatbase.bean.forwardMsgBean;

/**
 *
 * 描述：转发消息的类型
 */
public class ForwardMsgType
{
    public static final int SPECIAL_MSG = -1;
    public static final int TEXT        = 1;
    public static final int IMAGE       = 2;
    public static final int VOICE       = 3;
    public static final int FILE        = 5;

    public static final int VIDEO       = 4;
    public static final int LOCATION    = 6;
    public static final int TASK        = 8;
    public static final int DYNAMIC     = 7;
    public static final int MSG_RECORD  = 9;
}
