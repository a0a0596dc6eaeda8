/*
 * Relays the engine's result for leaving a battle to the API completion handler, logging success,
 * or the failure code and message, through the store's logger; a null handler means logging only.
 */
package io.trtc.tuikit.atomicxcore.impl.live

import com.tencent.cloud.tuikit.engine.common.TUICommonDefine
import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine

import io.trtc.tuikit.atomicxcore.api.CompletionHandler

class ExitBattleCallback(
    private val store: BattleStoreImpl,
    private val callback: CompletionHandler?
) : TUIRoomDefine.ActionCallback {
    override fun onSuccess() {
        store.logger.info("Response: exitBattle success")
        callback?.onSuccess()
    }

    override fun onError(error: TUICommonDefine.Error, s: String) {
        val code = error.value
        store.logger.error("Response: exitBattle failed code=$code, message=$s")
        callback?.onFailure(code, s)
    }
}
