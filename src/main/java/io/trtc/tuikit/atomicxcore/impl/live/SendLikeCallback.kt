/*
 * Bridges the engine's action callback for one sendLike call to the caller's optional
 * CompletionHandler, and logs each outcome through the store's logger first.
 */
package io.trtc.tuikit.atomicxcore.impl.live

import com.tencent.cloud.tuikit.engine.common.TUICommonDefine
import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine
import io.trtc.tuikit.atomicxcore.api.CompletionHandler

internal class SendLikeCallback(
    private val likeStoreImpl: LikeStoreImpl,
    private val completionHandler: CompletionHandler?
) : TUIRoomDefine.ActionCallback {
    override fun onSuccess() {
        likeStoreImpl.logger.info("Response: sendLike success")
        completionHandler?.onSuccess()
    }

    override fun onError(error: TUICommonDefine.Error, message: String) {
        likeStoreImpl.logger.error("Response: sendLike failed code=${error.value}, message=$message")
        // Passes the error's value field rather than the enum, the same value that is logged. A
        // null handler means the result is only logged.
        completionHandler?.onFailure(error.value, message)
    }
}
