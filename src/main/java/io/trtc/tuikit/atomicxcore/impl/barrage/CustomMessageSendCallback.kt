/*
 * Forwards the engine's result for one custom message send to the caller's optional handler,
 * logging both outcomes through the store's logger.
 */
package io.trtc.tuikit.atomicxcore.impl.barrage

import com.tencent.cloud.tuikit.engine.common.TUICommonDefine
import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine
import io.trtc.tuikit.atomicxcore.api.CompletionHandler

internal class CustomMessageSendCallback(
    private val store: BarrageStoreImpl,
    private val handler: CompletionHandler?
) : TUIRoomDefine.SendCustomMessageCallback {

    override fun onError(error: TUICommonDefine.Error, message: String) {
        store.logger.log(2, "Response: sendCustomMessage failed code=${error.value}, message=$message")
        // The engine's error value and message pass through unchanged, and a null handler just
        // means nobody is told.
        handler?.onFailure(error.value, message)
    }

    override fun onSuccess(message: TUIRoomDefine.RoomCustomMessage?) {
        store.logger.log(0, "Response: sendCustomMessage success")
        // The sent message returned by the engine is ignored, and the handler gets no arguments.
        handler?.onSuccess()
    }
}
