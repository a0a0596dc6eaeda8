/*
 * Completes one sendGift request. Success is logged and reported to the handler, while errors are
 * logged at level 2 and passed on with the engine's numeric code and message. A null handler is
 * skipped.
 */
package io.trtc.tuikit.atomicxcore.impl.gift

import com.tencent.cloud.tuikit.engine.common.TUICommonDefine
import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine
import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import io.trtc.tuikit.atomicxcore.impl.ai.LogHelper

internal class SendGiftCallback(
    private val store: GiftStoreImpl, private val handler: CompletionHandler?
) : TUIRoomDefine.ActionCallback {
    override fun onSuccess() {
        LogHelper.log(store.logger, "Response: sendGift success", "message", 0, "Response: sendGift success")
        handler?.onSuccess()
    }

    override fun onError(error: TUICommonDefine.Error, message: String) {
        store.logger.sendLog(2, "Response: sendGift failed code=${error.value}, message=$message")
        handler?.onFailure(error.value, message)
    }
}
