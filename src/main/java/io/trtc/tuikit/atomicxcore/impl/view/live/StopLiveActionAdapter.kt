/*
 * Lets a stop-live request report to a plain TUIRoomDefine.ActionCallback, which has no place for
 * the statistics that a successful stop delivers.
 */
package io.trtc.tuikit.atomicxcore.impl.view.live

import com.tencent.cloud.tuikit.engine.common.TUICommonDefine
import com.tencent.cloud.tuikit.engine.extension.TUILiveListManager
import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine
import io.trtc.tuikit.atomicxcore.api.live.StopLiveCompletionHandler

/**
 * StopLiveCompletionHandler → ActionCallback（丢弃 statisticsData）。
 */
internal class StopLiveActionAdapter(
    private val callback: TUIRoomDefine.ActionCallback?,
) : StopLiveCompletionHandler {
    override fun onFailure(code: Int, desc: String) {
        // On failure, the code is converted to TUICommonDefine.Error and the description is kept.
        callback?.onError(TUICommonDefine.Error.fromInt(code), desc)
    }

    override fun onSuccess(statisticsData: TUILiveListManager.LiveStatisticsData) {
        // statisticsData is not read, so the caller only learns that the stop succeeded.
        callback?.onSuccess()
    }
}
