/*
 * Handles the result of creating a live session. On success it serializes the LiveInfo to JSON
 * with Gson, logs it, hands it to success and then starts the foreground service. On failure it
 * logs to both outputs and reports the code and description to fail.
 */
package uts.sdk.modules.tuikitAtomicX

import com.google.gson.Gson
import io.dcloud.uts.UTSNumber
import io.dcloud.uts.console
import io.trtc.tuikit.atomicxcore.api.live.LiveInfo
import io.trtc.tuikit.atomicxcore.api.live.LiveInfoCompletionHandler
import uts.sdk.modules.tuikitAtomicX.kotlin.Logger

class CreateLiveCallback(private val options: CreateLiveOptions) : LiveInfoCompletionHandler {
    override fun onSuccess(liveInfo: LiveInfo) {
        var gson = Gson()
        // Success receives JSON text, not the LiveInfo object.
        var liveInfoJson = gson.toJson(liveInfo)
        console.error("$LIVE_TAG createLive success, liveInfo: $liveInfoJson")
        options.success?.invoke(liveInfoJson)
        // This runs after success returns, and it runs even when success is null; the failure path
        // never starts the service.
        startForegroundService()
    }

    override fun onFailure(code: Int, desc: String) {
        console.error("$LIVE_TAG createLive failed, code: $code, desc: $desc")
        Logger.e("${LIVE_TAG}createLive failed, code: $code, desc: $desc")
        options.fail?.invoke(UTSNumber.from(code), desc)
    }
}
