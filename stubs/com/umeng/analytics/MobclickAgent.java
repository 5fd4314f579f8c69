// Stand-in for the Umeng analytics SDK's MobclickAgent (the served jar's bytecode fails JVM verification)
package com.umeng.analytics;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import com.umeng.commonsdk.UMConfigure;

/**
 * Tracks which page is shown and for how long, logged when UMConfigure's log is on; nothing is sent anywhere.
 */
public class MobclickAgent {
    private static PageMode pageMode = PageMode.AUTO;
    private static String page;
    private static long resumedAt;

    public static void setPageCollectionMode(PageMode mode) {
        pageMode = mode;
    }

    public static void onResume(Context context) {
        if (!UMConfigure.isInit()) {
            return;
        }
        page = context.getClass().getName();
        resumedAt = SystemClock.elapsedRealtime();
    }

    public static void onPause(Context context) {
        if (page != null && page.equals(context.getClass().getName())) {
            if (pageMode == PageMode.AUTO && UMConfigure.isLogEnabled()) {
                Log.i("MobclickAgent", page + " shown for " + (SystemClock.elapsedRealtime() - resumedAt) + " ms");
            }
            page = null;
        }
    }

    public enum PageMode {
        AUTO
    }
}
