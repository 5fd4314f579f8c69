package com.calvimex.cochat.ui.push.huawei;

import android.app.Activity;
import android.app.Application;
import android.text.TextUtils;

import com.huawei.android.hms.agent.HMSAgent;

import java.lang.reflect.Method;

public class HMSPushHelper {
    public static HMSPushHelper instance = null;
    public boolean isUseHMSPush = false;

    public static HMSPushHelper getInstance() {
        if(instance == null) {
            instance = new HMSPushHelper();
        }
        return instance;
    }

    /**
     * HMS push is enabled only if the Huawei push class loads and the EMUI version property is
     * non-empty. Any exception leaves isUseHMSPush false and HMSAgent uninitialized.
     */
    public void initHMSAgent(Application application) {
        try {
            Class.forName("com.huawei.hms.support.api.push.HuaweiPush");
            Method HWEMUIVersion;
            // SystemProperties is not public API, so its static get(String) is called by
            // reflection.
            Class<?> SystemProperties = Class.forName("android.os.SystemProperties");
            HWEMUIVersion= SystemProperties.getDeclaredMethod("get", String.class);
            String method = (String) HWEMUIVersion.invoke(SystemProperties, "ro.build.version.emui");
            if(!TextUtils.isEmpty(method)) {
                isUseHMSPush = true;
                HMSAgent.init(application);
            }
        }
        catch (Exception e) {}
    }

    /** Connects to the HMS service when HMS push is in use; the handler logs the result. */
    public void connectHMS(Activity activity) {
        if (isUseHMSPush) {
            HMSAgent.connect(activity, new HMSConnectHandler(this));
        }
    }

    /** Asks for the push token when HMS push is in use; it arrives at EMHuaweiPushReceiver.onToken. */
    public void getHMSToken() {
        if (isUseHMSPush) {
            HMSAgent.Push.getToken(new HMSGetTokenHandler(this));
        }
    }
}
