/*
 * Relays the engine's result of writing room metadata to the caller: each outcome is logged
 * through the live list store's logger, then passed to the completion handler, which may be null.
 */
package io.trtc.tuikit.atomicxcore.impl.live

import com.tencent.cloud.tuikit.engine.common.TUICommonDefine
import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine
import io.trtc.tuikit.atomicxcore.api.CompletionHandler

class UpdateMetaDataCallback(private val store: LiveListStoreImpl, private val completionHandler: CompletionHandler?) :
    TUIRoomDefine.ActionCallback {

    override fun onSuccess() {
        store.logger.sendLog(0, "updateLiveMetaData onSuccess")
        completionHandler?.onSuccess()
    }

    override fun onError(error: TUICommonDefine.Error, message: String) {
        // The log shows the error's string form, while the handler receives its numeric value and
        // the engine's message.
        store.logger.sendLog(2, "updateLiveMetaData onError: $error, $message")
        completionHandler?.onFailure(error.value, message)
    }
}
