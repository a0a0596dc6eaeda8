/*
 * Relays the engine's answer to rejectHostConnection: both outcomes are logged through the owning
 * CoHostStoreImpl's logger and then forwarded to the optional handler, with the engine error's
 * numeric value as the failure code.
 */
package io.trtc.tuikit.atomicxcore.impl.live

import com.tencent.cloud.tuikit.engine.common.TUICommonDefine
import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine
import io.trtc.tuikit.atomicxcore.api.CompletionHandler

internal class RejectHostConnectionCallback(
    private val owner: CoHostStoreImpl,
    private val handler: CompletionHandler?,
) : TUIRoomDefine.ActionCallback {
    override fun onSuccess() {
        owner.logger.sendLog(0, "Response: rejectHostConnection success")
        handler?.onSuccess()
    }

    override fun onError(error: TUICommonDefine.Error, message: String) {
        owner.logger.sendLog(2, "Response: rejectHostConnection failed code=${error.value}, message=$message")
        handler?.onFailure(error.value, message)
    }
}
