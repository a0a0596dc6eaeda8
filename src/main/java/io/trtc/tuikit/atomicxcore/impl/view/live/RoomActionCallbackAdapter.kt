/*
 * Forwards CompletionHandler results to an optional TUIRoomDefine.ActionCallback with no side
 * effects of its own, so a null callback silently drops them.
 */
package io.trtc.tuikit.atomicxcore.impl.view.live

import com.tencent.cloud.tuikit.engine.common.TUICommonDefine
import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine
import io.trtc.tuikit.atomicxcore.api.CompletionHandler

/**
 * CompletionHandler → TUIRoomDefine.ActionCallback。
 * 错误码通过 `TUICommonDefine.Error.fromInt(code)` 转换。
 */
internal class RoomActionCallbackAdapter(
    private val callback: TUIRoomDefine.ActionCallback?,
) : CompletionHandler {
    override fun onFailure(code: Int, desc: String) {
        // The description string passes through unchanged next to the converted code.
        callback?.onError(TUICommonDefine.Error.fromInt(code), desc)
    }

    override fun onSuccess() {
        callback?.onSuccess()
    }
}
