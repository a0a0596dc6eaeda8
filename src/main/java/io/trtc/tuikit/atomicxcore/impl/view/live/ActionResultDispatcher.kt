/*
 * Passes each CompletionHandler result to a nullable TUIRoomDefine.ActionCallback: success goes to
 * onSuccess and failure goes to onError.
 */
package io.trtc.tuikit.atomicxcore.impl.view.live

import com.tencent.cloud.tuikit.engine.common.TUICommonDefine
import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine
import io.trtc.tuikit.atomicxcore.api.CompletionHandler

/**
 * Result dispatcher for TUIRoomDefine.ActionCallback.
 * Internal implementation detail - not exposed to external consumers.
 */
internal class ActionResultDispatcher(
    private val callback: TUIRoomDefine.ActionCallback?
) : CompletionHandler {

    /**
     * With a null callback, both methods do nothing and the result is dropped without any error.
     */
    override fun onSuccess() {
        callback?.onSuccess()
    }

    /**
     * fromInt maps the integer code to a TUICommonDefine.Error, and desc is forwarded as given.
     */
    override fun onFailure(code: Int, desc: String) {
        callback?.onError(TUICommonDefine.Error.fromInt(code), desc)
    }

}
