/*
 * Forwards CompletionHandler outcomes to an optional TUIRoomDefine.ActionCallback, converting the
 * integer failure code into a TUICommonDefine.Error with fromInt.
 */
package io.trtc.tuikit.atomicxcore.impl.view.live

import com.tencent.cloud.tuikit.engine.common.TUICommonDefine
import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine

import io.trtc.tuikit.atomicxcore.api.CompletionHandler

class ActionCallbackBridge(
    @JvmField val callback: TUIRoomDefine.ActionCallback?
) : CompletionHandler {

    override fun onFailure(code: Int, desc: String) {
        // With a null callback, failures and successes are dropped.
        callback?.onError(TUICommonDefine.Error.fromInt(code), desc)
    }

    override fun onSuccess() {
        callback?.onSuccess()
    }
}
