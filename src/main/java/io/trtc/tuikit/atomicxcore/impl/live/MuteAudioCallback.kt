/*
 * Relays the result of muting a remote host's audio. Each outcome is logged with the co-host
 * store's logger. An error then reaches the handler as onFailure with its numeric code and
 * message, and success as onSuccess.
 */
package io.trtc.tuikit.atomicxcore.impl.live

import com.tencent.cloud.tuikit.engine.common.TUICommonDefine
import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine
import io.trtc.tuikit.atomicxcore.api.CompletionHandler

internal class MuteAudioCallback(
    private val store: CoHostStoreImpl,
    private val handler: CompletionHandler?
) : TUIRoomDefine.ActionCallback {

    override fun onError(error: TUICommonDefine.Error, message: String) {
        store.logger.error("Response: muteRemoteHostAudio onError: $error, $message")
        handler?.onFailure(error.value, message)
    }

    override fun onSuccess() {
        store.logger.info("Response: muteRemoteHostAudio success")
        handler?.onSuccess()
    }
}
