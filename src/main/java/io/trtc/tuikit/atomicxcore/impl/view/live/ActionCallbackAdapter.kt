/*
 * Adapts a CompletionHandler result onto an optional TUIRoomDefine.ActionCallback, turning the
 * integer failure code into a TUICommonDefine.Error.
 */
package io.trtc.tuikit.atomicxcore.impl.view.live

import com.tencent.cloud.tuikit.engine.common.TUICommonDefine
import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine

import io.trtc.tuikit.atomicxcore.api.CompletionHandler

class ActionCallbackAdapter(
    @JvmField val callback: TUIRoomDefine.ActionCallback?
) : CompletionHandler {

    override fun onFailure(code: Int, desc: String) {
        // When callback is null, both outcomes do nothing.
        callback?.onError(TUICommonDefine.Error.fromInt(code), desc)
    }

    override fun onSuccess() {
        callback?.onSuccess()
    }
}
