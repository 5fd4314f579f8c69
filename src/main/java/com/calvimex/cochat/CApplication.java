/*
 * Application entry point that installs MultiDex on devices older than Lollipop as soon as the
 * base context is attached. onCreate then starts the third-party services one after another:
 * analytics, the chat manager, the map SDK, the OSS upload client, speech recognition, push, and
 * the notification channel.
 */
package com.calvimex.cochat;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.support.multidex.MultiDex;
import android.text.TextUtils;

import com.baidu.mapapi.SDKInitializer;
import com.calvimex.appbase.IApplication;
import com.calvimex.cochat.base.CommonNotification;
import com.calvimex.cochat.base.chat.ChatManager;
import com.calvimex.cochat.network.upload.UploadHelper;
import com.calvimex.cochat.ui.push.huawei.HMSPushHelper;
import com.iflytek.cloud.Setting;
import com.iflytek.cloud.SpeechUtility;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import java.io.File;

public class CApplication extends IApplication {

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Lollipop and later runtimes load secondary dex files natively, so the manual install is
        // done only below API 21.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            ApplicationInfo applicationInfo = null;
            // If the application info cannot be read, the exception is swallowed and the MultiDex
            // install is skipped rather than crashing.
            try {
                applicationInfo = getApplicationInfo();
            } catch (RuntimeException ignored) {
            }
            if (applicationInfo != null) {
                try {
                    MultiDex.install(this);
                } catch (Exception e) {
                    // A failed install is rethrown unchecked with the cause message, which stops
                    // the app from starting without its secondary dex classes.
                    throw new RuntimeException("MultiDex installation failed (" + e.getMessage() + ").");
                }
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        //日志开关
        UMConfigure.setLogEnabled(false);
        //参数1-context，参数2-设备类型，选填：UMConfigure.DEVICE_TYPE_PHONE(手机);UMConfigure.DEVICE_TYPE_BOX(盒子);
        //参数3-Push推送业务的secret，如无不需填写
        UMConfigure.init(this, 1, null);
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);
        //im sdk
        ChatManager.getInstance().init(application);
        //地图
        SDKInitializer.initialize(this);
        //OSS
        if(!TextUtils.isEmpty(UploadHelper.getAuthUrl())){
            UploadHelper.getInstance().initOSS();
        }
        SpeechUtility.createUtility(CApplication.this, "appid=YOUR_IFLYTEK_APP_ID");
        // 设置语音云定位是否打开
        Setting.setLocationEnable(false);
        HMSPushHelper.getInstance().initHMSAgent(CApplication.this);
        //通知栏
        CommonNotification.getInstance().initNotification(this);
    }
}
