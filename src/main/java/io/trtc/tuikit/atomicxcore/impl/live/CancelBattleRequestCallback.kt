/*
 * Relays the engine's result for cancelling a battle request to the API completion handler,
 * logging success, or the failure code and message, through the store's logger; with a null
 * handler the outcome is only logged.
 */
package io.trtc.tuikit.atomicxcore.impl.live

import com.tencent.cloud.tuikit.engine.common.TUICommonDefine
import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine

import io.trtc.tuikit.atomicxcore.api.CompletionHandler

class CancelBattleRequestCallback(
    private val store: BattleStoreImpl,
    private val callback: CompletionHandler?
) : TUIRoomDefine.ActionCallback {
    override fun onSuccess() {
        store.logger.info("Response: cancelBattleRequest success")
        callback?.onSuccess()
    }

    override fun onError(error: TUICommonDefine.Error, s: String) {
        val code = error.value
        store.logger.error("Response: cancelBattleRequest failed code=$code, message=$s")
        callback?.onFailure(code, s)
    }
}
