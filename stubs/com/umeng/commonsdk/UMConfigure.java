// Stand-in for the Umeng common SDK's UMConfigure (the served jar's bytecode fails JVM verification)
package com.umeng.commonsdk;

import android.content.Context;
import android.util.Log;

/**
 * Records the set-up; statistics are not collected or sent anywhere.
 */
public class UMConfigure {
    private static boolean logEnabled;
    private static Context context;

    public static void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }

    public static void init(Context ctx, int deviceType, String pushSecret) {
        context = ctx.getApplicationContext();
        if (logEnabled) {
            Log.i("UMConfigure", "init, device type " + deviceType);
        }
    }

    public static boolean isInit() {
        return context != null;
    }

    public static boolean isLogEnabled() {
        return logEnabled;
    }
}
