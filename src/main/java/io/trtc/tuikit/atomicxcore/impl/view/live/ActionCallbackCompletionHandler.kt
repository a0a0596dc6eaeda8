/*
 * Wraps an optional TUIRoomDefine.ActionCallback as a CompletionHandler, mapping the integer
 * failure code to TUICommonDefine.Error and passing the description through unchanged.
 */
package io.trtc.tuikit.atomicxcore.impl.view.live

import com.tencent.cloud.tuikit.engine.common.TUICommonDefine
import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine

import io.trtc.tuikit.atomicxcore.api.CompletionHandler

class ActionCallbackCompletionHandler(
    @JvmField val callback: TUIRoomDefine.ActionCallback?
) : CompletionHandler {

    override fun onFailure(code: Int, desc: String) {
        callback?.onError(TUICommonDefine.Error.fromInt(code), desc)
    }

    override fun onSuccess() {
        // Nothing happens when callback is null.
        callback?.onSuccess()
    }
}
