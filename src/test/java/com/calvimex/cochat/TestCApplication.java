package com.calvimex.cochat;

import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.support.v4.content.FileProvider;

import com.calvimex.appbase.utils.IPreferences;
import com.calvimex.cochat.testing.TestDb;
import com.hyphenate.chat.InProcessChatServer;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.shadows.ShadowStatFs;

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
        createProviders();
        ShadowStatFs.registerStats("/", 1 << 20, 1 << 20, 1 << 20); // the device's storage has room (4 GB free)
        super.onCreate();
        TestDb.reset();
    }

    /** Android creates the manifest's content providers (OkDownload's) before the application; Robolectric on first use. */
    private void createProviders() {
        try {
            for (ProviderInfo provider : getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_PROVIDERS).providers) {
                getContentResolver().acquireContentProviderClient(provider.authority).close();
            }
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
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
