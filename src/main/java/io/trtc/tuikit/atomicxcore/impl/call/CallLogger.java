/*
 * Sends a call-state log line to the TRTC SDK as a TuikitLog experimental API call, packing the
 * level, the message, a fixed module name and the caller's file and line into JSON. It looks up
 * the application context first and, if none is found, initialises it from native code. If there
 * is still no context, nothing is logged.
 */
package io.trtc.tuikit.atomicxcore.impl.call;

import android.content.Context;
import android.util.Log;

import com.tencent.liteav.base.ContextUtils;
import com.tencent.trtc.TRTCCloud;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class CallLogger {
    public static void logCallState(int level, String message) {
        Context context;
        Context appContext = ContextUtils.getApplicationContext();
        if (appContext == null) {
            ContextUtils.initContextFromNative("liteav");
            context = ContextUtils.getApplicationContext();
        } else {
            context = appContext;
        }
        if (context != null) {
            try {
                JSONObject param = new JSONObject();
                param.put("level", level);
                param.put("message", message);
                param.put("module", "call_state");
                // Index 5 of the current thread's stack is taken as the source location. A stack
                // shorter than six frames, or a frame with no file name, gives an empty file name,
                // and the line then falls back to 0.
                StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
                String fileName = "";
                String file = stackTrace.length < 6 ? fileName : stackTrace[5].getFileName();
                if (file != null) {
                    fileName = file;
                }
                param.put("file", fileName);
                StackTraceElement[] stackTrace2 = Thread.currentThread().getStackTrace();
                int line = 0;
                if (!(stackTrace2.length < 6)) {
                    line = stackTrace2[5].getLineNumber();
                }
                param.put("line", line);
                JSONObject object = new JSONObject();
                object.put("api", "TuikitLog");
                object.put("params", param);
                TRTCCloud.sharedInstance(context).callExperimentalAPI(object.toString());
            } catch (JSONException e) {
                Log.e("Logger", e.toString());
            }
        }
    }
}
