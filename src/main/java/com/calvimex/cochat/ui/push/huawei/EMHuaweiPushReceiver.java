/*
 * Bridges Huawei push receiver callbacks into the chat client. A non-empty token is sent to the
 * server through EMClient, and opening a notification or tapping one of its buttons clears all of
 * the app's shown notifications before the base class handles the event.
 */
package com.calvimex.cochat.ui.push.huawei;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.huawei.hms.support.api.push.PushReceiver;
import com.hyphenate.chat.EMClient;

public class EMHuaweiPushReceiver extends PushReceiver {
    @Override
    public void onToken(Context context, String token, Bundle bundle) {
        if (!TextUtils.isEmpty(token)) {
            EMClient.getInstance().sendHMSPushTokenToServer(token);
        }
    }

    @Override
    public void onEvent(Context context, PushReceiver.Event event, Bundle extras) {
        if (PushReceiver.Event.NOTIFICATION_OPENED.equals(event) || PushReceiver.Event.NOTIFICATION_CLICK_BTN.equals(event)) {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancelAll();
            extras.toString();
        }
        super.onEvent(context, event, extras);
    }
}
