/*
 * Turns a CompletionHandler result into a call on a nullable TUIRoomDefine.ActionCallback, but
 * passes on failures only.
 */
package io.trtc.tuikit.atomicxcore.impl.view.live

import com.tencent.cloud.tuikit.engine.common.TUICommonDefine
import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine
import io.trtc.tuikit.atomicxcore.api.CompletionHandler

/**
 * Completion handler that reports only failures to a TUIRoomDefine.ActionCallback.
 */
internal class ActionCallbackErrorHandler(
    private val callback: TUIRoomDefine.ActionCallback?
) : CompletionHandler {

    /**
     * Success is dropped here, so the callback hears nothing when an action succeeds.
     */
    override fun onSuccess() {}

    /**
     * fromInt turns the numeric code into the Error enum that onError takes, and desc passes
     * through unchanged. With a null callback the failure is lost.
     */
    override fun onFailure(code: Int, desc: String) {
        callback?.onError(TUICommonDefine.Error.fromInt(code), desc)
    }

}
