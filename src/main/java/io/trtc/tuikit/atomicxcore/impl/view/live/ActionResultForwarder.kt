/*
 * Forwards CompletionHandler results to a TUIRoomDefine.ActionCallback that may be null, covering
 * both success and failure.
 */
package io.trtc.tuikit.atomicxcore.impl.view.live

import com.tencent.cloud.tuikit.engine.common.TUICommonDefine
import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine
import io.trtc.tuikit.atomicxcore.api.CompletionHandler

/**
 * Result forwarder for TUIRoomDefine.ActionCallback.
 * Internal implementation detail - not exposed to external consumers.
 */
internal class ActionResultForwarder(
    private val callback: TUIRoomDefine.ActionCallback?
) : CompletionHandler {

    /**
     * Nothing happens when callback is null, so callers may pass null to ignore the outcome.
     */
    override fun onSuccess() {
        callback?.onSuccess()
    }

    /**
     * The integer failure code becomes a TUICommonDefine.Error through fromInt, and the
     * description is passed along unchanged.
     */
    override fun onFailure(code: Int, desc: String) {
        callback?.onError(TUICommonDefine.Error.fromInt(code), desc)
    }

}
