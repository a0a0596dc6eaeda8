/*
 * Relays the engine's answer to an acceptBattle call: each outcome is logged through the owning
 * BattleStoreImpl's logger, then passed on to the optional CompletionHandler, so a null handler
 * still leaves the log entry.
 */
package io.trtc.tuikit.atomicxcore.impl.live

import com.tencent.cloud.tuikit.engine.common.TUICommonDefine
import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine
import io.trtc.tuikit.atomicxcore.api.CompletionHandler

internal class AcceptBattleCallback(
    private val owner: BattleStoreImpl,
    private val handler: CompletionHandler?,
) : TUIRoomDefine.ActionCallback {
    override fun onSuccess() {
        owner.logger.sendLog(0, "Response: acceptBattle success")
        handler?.onSuccess()
    }

    override fun onError(error: TUICommonDefine.Error, message: String) {
        owner.logger.sendLog(2, "Response: acceptBattle failed code=${error.value}, message=$message")
        // The engine error's numeric value becomes the failure code.
        handler?.onFailure(error.value, message)
    }
}
