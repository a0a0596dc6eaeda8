/*
 * Forwards one log line to the TRTC engine. Each call builds a JSON request for the experimental
 * API named TuikitLog and passes it to the shared TRTCCloud instance. The request carries the
 * level, the message, a fixed module name and this logger's file name.
 */
package io.trtc.tuikit.atomicxcore.impl.room.log;

import android.content.Context;
import android.util.Log;

import com.tencent.liteav.base.ContextUtils;
import com.tencent.trtc.TRTCCloud;

import org.json.JSONException;
import org.json.JSONObject;

public final class RoomLogger {
    /**
     * Sent as the file field of every entry this logger produces.
     */
    public final String fileName;

    public RoomLogger(String fileName) {
        this.fileName = fileName;
    }

    public final void log(int level, String message) {
        final String module = "AtomicXCore";
        final String file = fileName;
        // The shared engine needs an application context. If none is known yet, one initialisation
        // from native is tried, and if that still yields null the message is dropped without any
        // output.
        Context context = ContextUtils.getApplicationContext();
        if (context == null) {
            ContextUtils.initContextFromNative("liteav");
            context = ContextUtils.getApplicationContext();
        }
        if (context == null) {
            return;
        }
        try {
            JSONObject paramsJson = new JSONObject();
            paramsJson.put("level", level);
            paramsJson.put("message", message);
            paramsJson.put("module", module);
            paramsJson.put("file", file);
            // No source line is tracked, so 0 is always sent.
            paramsJson.put("line", 0);

            JSONObject jsonParams = new JSONObject();
            jsonParams.put("api", "TuikitLog");
            jsonParams.put("params", paramsJson);
            TRTCCloud.sharedInstance(context).callExperimentalAPI(jsonParams.toString());
        } catch (JSONException e) {
            Log.e("Logger", e.toString());
        }
    }

}
