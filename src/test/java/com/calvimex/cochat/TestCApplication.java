package com.calvimex.cochat;

import com.calvimex.appbase.utils.IPreferences;
import com.calvimex.cochat.testing.TestDb;
import com.hyphenate.chat.InProcessChatServer;

import org.greenrobot.eventbus.EventBus;

import java.lang.reflect.Field;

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
        InProcessChatServer.reset();
        super.onCreate();
        TestDb.reset();
    }

    private static void clear(Class<?> type, String field) {
        try {
            Field f = type.getDeclaredField(field);
            f.setAccessible(true);
            f.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
