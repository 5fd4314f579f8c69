/*
 * Extends the chat SDK's Xiaomi message receiver so that, after the base class handles a
 * notification click, SplashActivity opens.
 */
package com.calvimex.cochat.ui.push.xiaomi;

import android.content.Context;
import android.content.Intent;

import com.calvimex.cochat.ui.SplashActivity;
import com.hyphenate.push.platform.mi.EMMiMsgReceiver;
import com.xiaomi.mipush.sdk.MiPushMessage;

public class MiPushReceiver extends EMMiMsgReceiver {
    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage miPushMessage) {
        super.onNotificationMessageClicked(context, miPushMessage);

        // A receiver's context is not an Activity, so a new-task flag is needed to start one.
        context.startActivity(new Intent(context, SplashActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
