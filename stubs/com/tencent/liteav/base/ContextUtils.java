// Stand-in for the media engine's com.tencent.liteav.base.ContextUtils (application context holder).
package com.tencent.liteav.base;

import android.content.Context;

import java.lang.reflect.Method;

/**
 * Holds the application context for the engines. The context is the one a host or test set through
 * {@link #setApplicationContext(Context)}; without one, it is the running Application as
 * {@code android.app.ActivityThread.currentApplication()} reports it (set under Robolectric and in an
 * app process), looked up on each call so a new Application (e.g. a new Robolectric test) is seen.
 */
public class ContextUtils {

    private static volatile Context sApplicationContext;

    private ContextUtils() {
    }

    /** The known application context, or null when none is set and no Application is running. */
    public static Context getApplicationContext() {
        Context context = sApplicationContext;
        if (context != null) {
            return context;
        }
        return currentApplication();
    }

    /**
     * Tries to find the context again. There is no native side in the stand-in: this looks up the
     * running Application, and keeps it only if no context was set before.
     */
    public static void initContextFromNative(String libraryName) {
        if (sApplicationContext == null) {
            Context application = currentApplication();
            if (application != null) {
                sApplicationContext = application;
            }
        }
    }

    /**
     * Host / test hook: the context the engines use from now on (its application context when it has
     * one). Null forgets it, so the running Application is used again.
     */
    public static void setApplicationContext(Context context) {
        if (context == null) {
            sApplicationContext = null;
            return;
        }
        Context application = context.getApplicationContext();
        sApplicationContext = application != null ? application : context;
    }

    private static Context currentApplication() {
        try {
            Class<?> activityThread = Class.forName("android.app.ActivityThread");
            Method method = activityThread.getMethod("currentApplication");
            Object application = method.invoke(null);
            return application instanceof Context ? (Context) application : null;
        } catch (Throwable e) {
            return null;
        }
    }
}
