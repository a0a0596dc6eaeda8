/*
 * Relays the room engine's result for acceptHostConnection. Either way it logs through the co-host
 * store's logger, then passes the outcome on to the optional handler.
 */
package io.trtc.tuikit.atomicxcore.impl.live

import com.tencent.cloud.tuikit.engine.common.TUICommonDefine
import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine
import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import io.trtc.tuikit.atomicxcore.impl.ai.LogHelper

class AcceptHostConnectionCallback(
    private val store: CoHostStoreImpl,
    private val completionHandler: CompletionHandler?
) : TUIRoomDefine.ActionCallback {

    override fun onError(error: TUICommonDefine.Error, message: String) {
        val extra = "Response: acceptHostConnection failed code=${error.value}, message=$message"
        store.logger.sendLog(2, extra)
        // The engine's error code and message reach the handler unchanged; a null handler gets
        // only the log.
        completionHandler?.onFailure(error.value, message)
    }

    override fun onSuccess() {
        LogHelper.log(store.logger, "Response: acceptHostConnection success", "message", 0, "Response: acceptHostConnection success")
        completionHandler?.onSuccess()
    }
}
