/*
 * Keeps one shared holder for the app's NotificationManager, its context and its package name, and
 * sets up a quiet notification channel. initNotification must run before the public fields are
 * read, because they stay null until then. On Android 8.0 and later it also registers a channel
 * whose id and visible name are both the package name.
 */
package com.calvimex.cochat.base;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import java.util.HashMap;
import java.util.Map;

public class CommonNotification {

    public Context context;
    public NotificationManager notificationManager = null;
    public String packageName;

    /**
     * Holder idiom: INSTANCE is built the first time getInstance touches this class, and JVM class
     * initialisation ensures it is created once.
     */
    public static class SingletonHolder {
        public static final CommonNotification INSTANCE = new CommonNotification();
    }

    public Map<String, Integer> msgStatisticsMap = new HashMap<>();

    public static CommonNotification getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public void initNotification(Context context) {
        this.context = context;
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        packageName = context.getApplicationInfo().packageName;
        // Channels exist only from API 26, so on older versions nothing is registered and the
        // manager is used as is.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(packageName, packageName, NotificationManager.IMPORTANCE_LOW);//低优先级创建通道，避免弹出通知
            notificationChannel.setShowBadge(true);//设置显示角标
            notificationChannel.setSound(null, null);//设置静音
            notificationChannel.setVibrationPattern(null);//取消震动
            notificationManager.createNotificationChannel(notificationChannel);
        }
    }
}
