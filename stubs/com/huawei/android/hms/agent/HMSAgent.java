// Stand-in for the Huawei HMS agent (not served by any registry; HMS is a device service and is not rebuilt)
package com.huawei.android.hms.agent;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;

import com.huawei.android.hms.agent.common.handler.ConnectHandler;
import com.huawei.android.hms.agent.push.handler.GetTokenHandler;
import com.huawei.hms.support.api.push.PushReceiver;

import java.util.UUID;

/**
 * Connects once initialised, and hands a per-install push token to the app's PushReceiver by broadcast.
 */
public final class HMSAgent {
    /** Result code for success. */
    private static final int OK = 0;
    /** Result code when the agent was not initialised or not connected. */
    private static final int NOT_READY = -1000;

    private static Application application;
    private static boolean connected;

    private HMSAgent() {
    }

    public static boolean init(Application app) {
        application = app;
        return true;
    }

    public static void connect(Activity activity, ConnectHandler handler) {
        connected = application != null;
        if (handler != null) {
            handler.onConnect(connected ? OK : NOT_READY);
        }
    }

    public static final class Push {
        private Push() {
        }

        public static void getToken(GetTokenHandler handler) {
            if (!connected) {
                if (handler != null) {
                    handler.onResult(NOT_READY);
                }
                return;
            }
            SharedPreferences prefs = application.getSharedPreferences("hms_agent", 0);
            String token = prefs.getString("token", null);
            if (token == null) {
                token = UUID.randomUUID().toString().replace("-", "");
                prefs.edit().putString("token", token).apply();
            }
            if (handler != null) {
                handler.onResult(OK);
            }
            application.sendBroadcast(new Intent(PushReceiver.ACTION_TOKEN)
                    .setPackage(application.getPackageName())
                    .putExtra(PushReceiver.EXTRA_TOKEN, token));
        }
    }
}
