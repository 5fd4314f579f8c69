/*
 * A lazily created singleton that initializes the EMClient chat SDK once, and only in the main app
 * process. init stores the context and looks up the current process name through getAppName. It
 * returns false without initializing when that name is missing or differs, ignoring case, from the
 * package name. After a successful init, later calls return true at once.
 */
package com.calvimex.chatbase;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMOptions;

import java.util.Iterator;
import java.util.List;

public final class EaseUI {
    public static EaseUI instance = null;
    public Context appContext = null;

    public boolean sdkInited = false;

    public static synchronized EaseUI getInstance() {
        if (instance == null) {
            instance = new EaseUI();
        }
        return instance;
    }

    /**
     * Walks the running processes for the matching pid and returns its process name, or null if
     * none matches.
     */
    public final String getAppName(int pID) {
        String processName = null;
        ActivityManager am = (ActivityManager) this.appContext.getSystemService(Context.ACTIVITY_SERVICE);
        List l = am.getRunningAppProcesses();
        Iterator i = l.iterator();
        PackageManager pm = this.appContext.getPackageManager();
        while (i.hasNext()) {
            ActivityManager.RunningAppProcessInfo info = (ActivityManager.RunningAppProcessInfo) (i.next());
            try {
                if (info.pid == pID) {
                    // The label itself is discarded; the lookup throws when the process name is
                    // not an installed package name, such as a name with a ":remote" suffix, and
                    // the empty catch then skips it, so such processes yield null.
                    pm.getApplicationLabel(pm.getApplicationInfo(info.processName, PackageManager.GET_META_DATA));
                    return info.processName;
                }
            } catch (Exception e) {
            }
        }
        return processName;
    }

    public synchronized boolean init(Context context, EMOptions options) {
        if (sdkInited) {
            return true;
        }
        // Must be set before getAppName, which reads appContext.
        appContext = context;

        int pid = android.os.Process.myPid();
        String processAppName = getAppName(pid);
        // Returning false leaves sdkInited false, so init can be called again later.
        if (processAppName == null || !processAppName.equalsIgnoreCase(appContext.getPackageName())){
            return false;
        }

        EMClient.getInstance().init(context, options);

        sdkInited = true;
        return true;
    }
}
