package com.calvimex.appbase;

import android.app.Activity;
import android.app.Application;

/**
 * Base of the app's Application: keeps the running instance where code without a Context can reach
 * it, and the activity last brought to the front.
 */
public class IApplication extends Application {

    public static IApplication application;

    /**
     * Set by each screen when it resumes.
     */
    public Activity topActivity;

    public static IApplication getInstance() {
        return application;
    }

    public static IApplication getApplication() {
        return application;
    }

    @Override
    public void onCreate() {
        // Set before anything else runs, so subclasses can use it from their first line.
        application = this;
        super.onCreate();
    }
}
