/*
 * On success, this completion handler marks the shared microphone state as unmuted and then relays
 * the result to an optional room-engine action callback.
 */
package io.trtc.tuikit.atomicxcore.impl.view.live

import androidx.lifecycle.MutableLiveData
import com.tencent.cloud.tuikit.engine.common.TUICommonDefine
import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine
import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import io.trtc.tuikit.atomicxcore.api.live.deprecated.LiveCoreViewDeprecated

internal class MicMuteCompletionHandler(
    private val coreView: LiveCoreViewDeprecated,
    private val callback: TUIRoomDefine.ActionCallback?
) : CompletionHandler {
    
    override fun onSuccess() {
        (coreView.coreStateProvider.roomState.mediaState.isMicrophoneMuted as MutableLiveData<Boolean>).value = false
        callback?.onSuccess()
    }
    
    override fun onFailure(code: Int, desc: String) {
        // The integer code is converted to the engine's error enum, and the shared mute state is
        // left unchanged on failure.
        callback?.onError(TUICommonDefine.Error.fromInt(code), desc)
    }
}
