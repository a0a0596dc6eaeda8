/*
 * Relays a single live-info lookup to the handler without touching store state. Failures log and
 * pass the engine error code and message through.
 */
package io.trtc.tuikit.atomicxcore.impl.live

import com.tencent.cloud.tuikit.engine.common.TUICommonDefine
import com.tencent.cloud.tuikit.engine.extension.TUILiveListManager
import io.trtc.tuikit.atomicxcore.api.live.LiveInfo
import io.trtc.tuikit.atomicxcore.api.live.LiveInfoCompletionHandler
import io.trtc.tuikit.atomicxcore.api.live.SeatLayoutTemplate

class GetLiveInfoCallback(
    private val store: LiveListStoreImpl,
    private val handler: LiveInfoCompletionHandler?
) : TUILiveListManager.LiveInfoCallback {
    override fun onSuccess(engineLiveInfo: TUILiveListManager.LiveInfo?) {
        store.logger.info("getLiveInfo onSuccess,liveInfo:$engineLiveInfo")
        // A null engine result still reports success, with a default LiveInfo using the
        // VideoDynamicGrid9Seats template instead of null.
        handler?.onSuccess(
            engineLiveInfo?.let { toLiveInfo(it) } ?: LiveInfo(seatTemplate = SeatLayoutTemplate.VideoDynamicGrid9Seats)
        )
    }

    override fun onError(error: TUICommonDefine.Error, message: String) {
        store.logger.error("getLiveInfo onError: $error, $message")
        handler?.onFailure(error.value, message)
    }
}
