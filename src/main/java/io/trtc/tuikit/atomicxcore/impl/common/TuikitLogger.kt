/*
 * Sends log lines to the TRTC engine by wrapping them in a TuikitLog JSON request passed to
 * TRTCCloud's experimental API. Every public method funnels into send, with info and warn both at
 * level 1 and error at level 2. Module and file tags come from the constructor.
 */
package io.trtc.tuikit.atomicxcore.impl.common

import android.content.Context
import android.util.Log

import com.tencent.liteav.base.ContextUtils
import com.tencent.trtc.TRTCCloud

import org.json.JSONException
import org.json.JSONObject

class TuikitLogger(private val module: String, private val file: String) {
    fun info(msg: String) {
        send(1, msg)
    }

    fun sendLog(level: Int, message: String) = send(level, message)

    fun log(level: Int, message: String) = send(level, message)

    fun warn(msg: String) = send(1, msg)

    fun error(msg: String) = send(2, msg)

    fun send(level: Int, msg: String) {
        // If no application context exists yet, it is initialised from native first, and the
        // message is silently dropped when that still yields none.
        var context: Context? = ContextUtils.getApplicationContext()
        if (context == null) {
            ContextUtils.initContextFromNative("liteav")
            context = ContextUtils.getApplicationContext()
        }
        if (context == null) {
            return
        }
        try {
            val dataJson = JSONObject()
            dataJson.put("level", level)
            dataJson.put("message", msg)
            dataJson.put("module", module)
            dataJson.put("file", file)
            dataJson.put("line", 0)

            val paramsJson = JSONObject()
            paramsJson.put("api", "TuikitLog")
            paramsJson.put("params", dataJson)
            TRTCCloud.sharedInstance(context)
                .callExperimentalAPI(paramsJson.toString())
        } catch (e: JSONException) {
            // A JSON building failure is only written to Logcat, not rethrown.
            Log.e("TuikitLog-log", e.toString())
        }
    }

    companion object {
        @JvmStatic
        fun getLogger(module: String, file: String) = TuikitLogger(module, file)
    }
}
