/*
 * Logs the HMS connect result code under the "HWHMSPush" tag; the helper passed to the constructor
 * is not kept.
 */
package com.calvimex.cochat.ui.push.huawei;

import com.huawei.android.hms.agent.common.handler.ConnectHandler;
import com.hyphenate.util.EMLog;

public class HMSConnectHandler implements ConnectHandler {
    public HMSConnectHandler(HMSPushHelper helper) {
    }

    @Override
    public void onConnect(int rst) {
        EMLog.d("HWHMSPush", "huawei hms push connect result code:" + rst);
    }
}
