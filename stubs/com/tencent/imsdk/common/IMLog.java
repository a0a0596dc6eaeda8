// Stand-in for the chat SDK's IMLog: the SDK's logger, written to android.util.Log.
package com.tencent.imsdk.common;

import android.util.Log;

public class IMLog {
    private IMLog() {
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
