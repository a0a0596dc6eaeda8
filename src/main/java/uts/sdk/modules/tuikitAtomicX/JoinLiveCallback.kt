/*
 * Completes a join-live request: the returned LiveInfo is serialized to JSON with Gson and handed
 * to the success hook, and then startForegroundService runs; failures are logged and forwarded.
 */
package uts.sdk.modules.tuikitAtomicX

import com.google.gson.Gson

import io.dcloud.uts.UTSNumber
import io.dcloud.uts.console
import io.trtc.tuikit.atomicxcore.api.live.LiveInfo
import io.trtc.tuikit.atomicxcore.api.live.LiveInfoCompletionHandler

import uts.sdk.modules.tuikitAtomicX.kotlin.Logger

internal class JoinLiveCallback(
    private val options: JoinLiveOptions
) : LiveInfoCompletionHandler {
    override fun onSuccess(liveInfo: LiveInfo) {
        val json = Gson().toJson(liveInfo)
        // Success is also written with console.error, and the message carries the full JSON.
        console.error("$LIVE_TAG joinLive success, liveInfo: $json")
        options.success?.invoke(json!!)
        startForegroundService()
    }

    override fun onFailure(code: Int, desc: String) {
        console.error("$LIVE_TAG joinLive failed, code: $code, desc: $desc")
        Logger.e("${LIVE_TAG}joinLive failed, code: $code, desc: $desc")
        options.fail?.invoke(UTSNumber.from(code), desc)
    }
}
