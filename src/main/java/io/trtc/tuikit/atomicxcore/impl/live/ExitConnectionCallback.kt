/*
 * Forwards the result of an exit-host-connection call to the optional handler. Success is logged
 * at info level, and failure at error level with the numeric code and message. No store state is
 * changed here; only the store's logger is used.
 */
package io.trtc.tuikit.atomicxcore.impl.live

import com.tencent.cloud.tuikit.engine.common.TUICommonDefine
import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine
import io.trtc.tuikit.atomicxcore.api.CompletionHandler

class ExitConnectionCallback(
    private val store: CoHostStoreImpl,
    private val handler: CompletionHandler?
) : TUIRoomDefine.ActionCallback {
    override fun onError(error: TUICommonDefine.Error, message: String) {
        val description = "Response: exitHostConnection failed code=${error.value}, message=$message"
        store.logger.error(description)
        handler?.onFailure(error.value, message)
    }

    override fun onSuccess() {
        store.logger.info("Response: exitHostConnection success")
        handler?.onSuccess()
    }
}
