/*
 * Handles the result of ending a live session. On success it serializes the returned
 * LiveStatisticsData to JSON with Gson, logs it and passes the string to success. On failure it
 * logs to both outputs and then reports the code and description to fail.
 */
package uts.sdk.modules.tuikitAtomicX

import com.google.gson.Gson
import com.tencent.cloud.tuikit.engine.extension.TUILiveListManager
import io.dcloud.uts.UTSNumber
import io.dcloud.uts.console
import io.trtc.tuikit.atomicxcore.api.live.StopLiveCompletionHandler
import uts.sdk.modules.tuikitAtomicX.kotlin.Logger

class EndLiveCallback(private val options: EndLiveOptions) : StopLiveCompletionHandler {
    override fun onSuccess(data: TUILiveListManager.LiveStatisticsData) {
        var gson = Gson()
        // Success receives JSON text rather than the statistics object, so the caller must parse
        // it to read fields.
        var statisticsDataJson = gson.toJson(data)
        console.error("$LIVE_TAG endLive success, liveStatisticsData: $statisticsDataJson")
        options.success?.invoke(statisticsDataJson)
    }

    override fun onFailure(code: Int, desc: String) {
        console.error("$LIVE_TAG endLive failed, code: $code, desc: $desc")
        Logger.e("${LIVE_TAG}endLive failed, code: $code, desc: $desc")
        options.fail?.invoke(UTSNumber.from(code), desc)
    }
}
