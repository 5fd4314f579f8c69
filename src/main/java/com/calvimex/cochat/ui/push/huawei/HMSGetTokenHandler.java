/*
 * Logs only the result code of a push-token request under the "HWHMSPush" tag; the constructor's
 * helper argument is not kept.
 */
package com.calvimex.cochat.ui.push.huawei;

import com.huawei.android.hms.agent.push.handler.GetTokenHandler;
import com.hyphenate.util.EMLog;

public class HMSGetTokenHandler implements GetTokenHandler {
    public HMSGetTokenHandler(HMSPushHelper helper) {
    }

    @Override
    public void onResult(int rtnCode) {
        EMLog.d("HWHMSPush", "get huawei hms push token result code:" + rtnCode);
    }
}
