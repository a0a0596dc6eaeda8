/*
 * Adapts a CompletionHandler onto an optional TUIRoomDefine.ActionCallback. Success is forwarded
 * as is, and the integer failure code is mapped to TUICommonDefine.Error; with a null callback,
 * both results are dropped.
 */
package io.trtc.tuikit.atomicxcore.impl.view.live

import com.tencent.cloud.tuikit.engine.common.TUICommonDefine
import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine
import io.trtc.tuikit.atomicxcore.api.CompletionHandler

/**
 * CompletionHandler → TUIRoomDefine.ActionCallback
 */
internal class RoomActionAdapter(
    private val callback: TUIRoomDefine.ActionCallback?
) : CompletionHandler {

    override fun onFailure(code: Int, desc: String) {
        callback?.onError(TUICommonDefine.Error.fromInt(code), desc)
    }

    override fun onSuccess() {
        callback?.onSuccess()
    }
}
