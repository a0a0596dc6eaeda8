/*
 * Completes a stop-live request. Both the error and the success path reset liveInfoFlow to an
 * empty LiveInfo with the nine-seat video grid template before calling the handler. As a result,
 * the store drops the live even when the engine reports a failure.
 */
package io.trtc.tuikit.atomicxcore.impl.live

import com.tencent.cloud.tuikit.engine.common.TUICommonDefine
import com.tencent.cloud.tuikit.engine.extension.TUILiveListManager
import io.trtc.tuikit.atomicxcore.api.live.LiveInfo
import io.trtc.tuikit.atomicxcore.api.live.SeatLayoutTemplate
import io.trtc.tuikit.atomicxcore.api.live.StopLiveCompletionHandler

internal class StopLiveCallbackAdapter(
    private val store: LiveListStoreImpl,
    private val handler: StopLiveCompletionHandler?
) : TUILiveListManager.StopLiveCallback {
    override fun onError(error: TUICommonDefine.Error, message: String) {
        store.logger.error("endLive onError: $error, $message")
        store.liveInfoFlow.value = LiveInfo(
            seatTemplate = SeatLayoutTemplate.VideoDynamicGrid9Seats
        )
        // The handler sees the reset flow before it learns of the failure.
        handler?.onFailure(error.value, message)
    }

    override fun onSuccess(statisticData: TUILiveListManager.LiveStatisticsData) {
        store.logger.info("endLive onSuccess")
        store.liveInfoFlow.value = LiveInfo(
            seatTemplate = SeatLayoutTemplate.VideoDynamicGrid9Seats
        )
        // The engine's statistics go to the handler as they were received.
        handler?.onSuccess(statisticData)
    }
}
