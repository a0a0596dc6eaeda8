// Stand-in for the room engine's com.tencent.cloud.tuikit.engine.common.ContextProvider (application context access).
package com.tencent.cloud.tuikit.engine.common;

import android.content.Context;

import com.tencent.liteav.base.ContextUtils;

/**
 * The room engine's view of the application context: the same source as {@link ContextUtils} (the
 * context a host or test set, else the running Application). Null only when neither is known.
 */
public class ContextProvider {

    private ContextProvider() {
    }

    public static Context getApplicationContext() {
        Context context = ContextUtils.getApplicationContext();
        if (context == null) {
            ContextUtils.initContextFromNative("liteav");
            context = ContextUtils.getApplicationContext();
        }
        return context;
    }

    /** Host / test hook: sets the context for both engines (see {@link ContextUtils#setApplicationContext}). */
    public static void setApplicationContext(Context context) {
        ContextUtils.setApplicationContext(context);
    }
}
