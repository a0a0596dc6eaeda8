/*
 * Hands CompletionHandler results to an optional TUIRoomDefine.ActionCallback: success goes to
 * onSuccess and failure goes to onError.
 */
package io.trtc.tuikit.atomicxcore.impl.view.live

import com.tencent.cloud.tuikit.engine.common.TUICommonDefine
import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine
import io.trtc.tuikit.atomicxcore.api.CompletionHandler

/**
 * Result relay for TUIRoomDefine.ActionCallback.
 * Internal implementation detail - not exposed to external consumers.
 */
internal class ActionResultRelay(
    private val callback: TUIRoomDefine.ActionCallback?
) : CompletionHandler {

    /**
     * When callback is null, success is dropped without notice.
     */
    override fun onSuccess() {
        callback?.onSuccess()
    }

    /**
     * fromInt converts the numeric code into the Error enum that onError expects.
     */
    override fun onFailure(code: Int, desc: String) {
        callback?.onError(TUICommonDefine.Error.fromInt(code), desc)
    }

}
