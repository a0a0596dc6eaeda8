package io.trtc.tuikit.atomicxcore.impl.view.live

import com.tencent.cloud.tuikit.engine.common.TUICommonDefine
import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine
import io.trtc.tuikit.atomicxcore.api.CompletionHandler

/**
 * Error callback reporter for TUIRoomDefine.ActionCallback.
 * Internal implementation detail - not exposed to external consumers.
 */
internal class ActionCallbackErrorReporter(
    private val callback: TUIRoomDefine.ActionCallback?
) : CompletionHandler {

    /**
     * Callers get no signal on success, only on failure, so they must not wait for a completion
     * event.
     */
    override fun onSuccess() {
        // Success is not forwarded to the callback
    }

    override fun onFailure(code: Int, desc: String) {
        // Failures are dropped when the callback is null; otherwise the integer code goes through
        // Error.fromInt before onError.
        callback?.onError(TUICommonDefine.Error.fromInt(code), desc)
    }

}
