/*
 * Passes CompletionHandler results to an optional TUIRoomDefine.ActionCallback, converting the raw
 * integer error code to TUICommonDefine.Error first.
 */
package io.trtc.tuikit.atomicxcore.impl.view.live

import com.tencent.cloud.tuikit.engine.common.TUICommonDefine
import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine

import io.trtc.tuikit.atomicxcore.api.CompletionHandler

class ActionCallbackRelay(
    @JvmField val callback: TUIRoomDefine.ActionCallback?
) : CompletionHandler {

    override fun onFailure(code: Int, desc: String) {
        callback?.onError(TUICommonDefine.Error.fromInt(code), desc)
    }

    override fun onSuccess() {
        // Success carries no payload, so it is forwarded as is.
        callback?.onSuccess()
    }
}
