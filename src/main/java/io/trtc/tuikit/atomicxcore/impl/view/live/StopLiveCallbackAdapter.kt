/*
 * Lets a stop-live request report to an optional TUILiveListManager.StopLiveCallback. On success
 * the statistics are handed on, and on failure the converted error is handed on.
 */
package io.trtc.tuikit.atomicxcore.impl.view.live

import com.tencent.cloud.tuikit.engine.common.TUICommonDefine
import com.tencent.cloud.tuikit.engine.extension.TUILiveListManager
import io.trtc.tuikit.atomicxcore.api.live.StopLiveCompletionHandler

/**
 * StopLiveCompletionHandler → StopLiveCallback，`StopLiveCallback.onSuccess` 透传 `LiveStatisticsData`。
 */
internal class StopLiveCallbackAdapter(
    val callback: TUILiveListManager.StopLiveCallback?,
) : StopLiveCompletionHandler {

    override fun onFailure(code: Int, desc: String) {
        // The integer code becomes a TUICommonDefine.Error before forwarding, the same mapping the
        // other adapters use.
        callback?.onError(TUICommonDefine.Error.fromInt(code), desc)
    }

    override fun onSuccess(statisticsData: TUILiveListManager.LiveStatisticsData) {
        // The statistics object is passed on without any conversion; a null callback drops it.
        callback?.onSuccess(statisticsData)
    }
}
