package com.calvimex.cochat;

import android.content.ContentProvider;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.support.v4.content.FileProvider;

import com.calvimex.appbase.utils.IPreferences;
import com.calvimex.cochat.testing.TestDb;
import com.hyphenate.chat.InProcessChatServer;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;

/**
 * Robolectric takes this for CApplication in every test (the Test-prefixed name). Each test gets a new application
 * in the same class loader, so what the app keeps in static singletons (preferences, database, event bus, the
 * chat server) is started afresh here, as a new process would have it.
 */
public class TestCApplication extends CApplication {

    @Override
    public void onCreate() {
        clear(IPreferences.class, "mPref");
        clear(EventBus.class, "defaultInstance");
        clear(FileProvider.class, "sCache");
        InProcessChatServer.reset();
        device();
        super.onCreate();
        TestDb.reset();
    }

    /**
     * What a device has ready before the application starts and Robolectric doesn't: the manifest's content
     * providers, and the storage's free space (this machine's).
     */
    private void device() {
        File disk = new File("/");
        ShadowStatFs.registerStats(disk, blocks(disk.getTotalSpace()), blocks(disk.getFreeSpace()), blocks(disk.getUsableSpace()));
        try {
            for (ProviderInfo info : getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_PROVIDERS).providers) {
                ((ContentProvider) Class.forName(info.name).getDeclaredConstructor().newInstance()).attachInfo(this, info);
            }
        } catch (ReflectiveOperationException | PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static int blocks(long bytes) {
        return (int) Math.min(Integer.MAX_VALUE, bytes / ShadowStatFs.BLOCK_SIZE);
    }

    private static void clear(Class<?> type, String field) {
        try {
            Field f = type.getDeclaredField(field);
            f.setAccessible(true);
            if (f.get(null) instanceof Map) ((Map<?, ?>) f.get(null)).clear(); // folders of the previous test
            else f.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
