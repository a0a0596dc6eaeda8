/*
 * Finishes leaving a live by resetting the store's current live info, whether the engine reports
 * success or an error, and then completes the handler.
 */
package io.trtc.tuikit.atomicxcore.impl.live

import com.tencent.cloud.tuikit.engine.common.TUICommonDefine
import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine
import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import io.trtc.tuikit.atomicxcore.api.live.LiveInfo
import io.trtc.tuikit.atomicxcore.api.live.SeatLayoutTemplate

class LeaveLiveCallback(
    private val store: LiveListStoreImpl,
    private val handler: CompletionHandler?
) : TUIRoomDefine.ActionCallback {
    override fun onSuccess() {
        store.logger.info("leaveLive onSuccess")
        store.liveInfoFlow.value = LiveInfo(seatTemplate = SeatLayoutTemplate.VideoDynamicGrid9Seats)
        handler?.onSuccess()
    }

    override fun onError(error: TUICommonDefine.Error, message: String) {
        store.logger.error("leaveLive onError: $error, $message")
        // Reset even on error, so the store does not keep the live it left. The default uses the
        // VideoDynamicGrid9Seats template, the same fallback GetLiveInfoCallback returns.
        store.liveInfoFlow.value = LiveInfo(seatTemplate = SeatLayoutTemplate.VideoDynamicGrid9Seats)
        handler?.onFailure(error.value, message)
    }
}
