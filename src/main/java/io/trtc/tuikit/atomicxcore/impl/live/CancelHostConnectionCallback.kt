/*
 * Relays the engine's result of cancelling a host connection to the caller: each outcome is logged
 * through the co-host store's logger, then passed to the completion handler, which may be null.
 */
package io.trtc.tuikit.atomicxcore.impl.live

import com.tencent.cloud.tuikit.engine.common.TUICommonDefine
import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine
import io.trtc.tuikit.atomicxcore.api.CompletionHandler

class CancelHostConnectionCallback(private val store: CoHostStoreImpl, private val completionHandler: CompletionHandler?) :
    TUIRoomDefine.ActionCallback {
    override fun onSuccess() {
        store.logger.sendLog(0, "Response: cancelHostConnection success")
        completionHandler?.onSuccess()
    }

    override fun onError(error: TUICommonDefine.Error, message: String) {
        // The handler receives the engine error's numeric value and message unchanged.
        store.logger.sendLog(2, "Response: cancelHostConnection failed code=${error.value}, message=$message")
        completionHandler?.onFailure(error.value, message)
    }
}
