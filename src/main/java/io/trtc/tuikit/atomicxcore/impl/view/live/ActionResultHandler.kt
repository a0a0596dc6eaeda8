/*
 * Sends both outcomes of a CompletionHandler on to a TUIRoomDefine.ActionCallback that may be
 * absent.
 */
package io.trtc.tuikit.atomicxcore.impl.view.live

import com.tencent.cloud.tuikit.engine.common.TUICommonDefine
import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine
import io.trtc.tuikit.atomicxcore.api.CompletionHandler

/**
 * Completion handler that forwards results to a TUIRoomDefine.ActionCallback.
 */
internal class ActionResultHandler(
    private val callback: TUIRoomDefine.ActionCallback?
) : CompletionHandler {

    /**
     * A null callback turns this into a no-op.
     */
    override fun onSuccess() {
        callback?.onSuccess()
    }

    /**
     * onError needs an Error enum, so the numeric code is first converted by fromInt, and desc is
     * kept unchanged.
     */
    override fun onFailure(code: Int, desc: String) {
        callback?.onError(TUICommonDefine.Error.fromInt(code), desc)
    }

}
