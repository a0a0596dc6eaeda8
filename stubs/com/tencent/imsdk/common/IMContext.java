// Stand-in for the chat SDK's IMContext: holds the application context given to V2TIMManager.initSDK (null before that).
package com.tencent.imsdk.common;

import android.content.Context;

public class IMContext {
    private static final IMContext INSTANCE = new IMContext();

    private volatile Context applicationContext;

    private IMContext() {
    }

    public static IMContext getInstance() {
        return INSTANCE;
    }

    public Context getApplicationContext() {
        return applicationContext;
    }

    /** Stand-in internal: set by V2TIMManager.initSDK (and cleared by IMServer.reset). */
    public void setApplicationContext(Context context) {
        this.applicationContext = context;
    }
}
