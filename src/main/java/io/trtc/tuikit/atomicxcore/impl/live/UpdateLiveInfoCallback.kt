/*
 * Reports the engine's result for a live-info update to the optional handler, logging through the
 * live-list store's logger. The modify flags are used only in the success log here.
 */
package io.trtc.tuikit.atomicxcore.impl.live

import com.tencent.cloud.tuikit.engine.common.TUICommonDefine
import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine
import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import io.trtc.tuikit.atomicxcore.api.live.LiveInfo

class UpdateLiveInfoCallback(
    private val store: LiveListStoreImpl,
    private val modifyFlagList: List<LiveInfo.ModifyFlag>,
    private val completionHandler: CompletionHandler?
) : TUIRoomDefine.ActionCallback {
    override fun onError(error: TUICommonDefine.Error, message: String) {
        store.logger.sendLog(
            2,
            "updateLiveInfo onError: $error, $message"
        )
        // The engine's error code and message are forwarded unchanged; a null handler gets only
        // the log.
        completionHandler?.onFailure(error.value, message)
    }

    override fun onSuccess() {
        store.logger.sendLog(
            0,
            "updateLiveInfo onSuccess,modifyFlagList:$modifyFlagList"
        )
        completionHandler?.onSuccess()
    }
}
