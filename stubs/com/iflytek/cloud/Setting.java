// Stand-in for the iFlytek speech SDK's Setting (not served by any registry).
package com.iflytek.cloud;

public class Setting {
    /** Whether the speech service may use the device location; this stand-in uses none, so there is nothing to switch. */
    public static void setLocationEnable(boolean enabled) {
    }
}
