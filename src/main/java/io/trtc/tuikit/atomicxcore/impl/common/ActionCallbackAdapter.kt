/*
 * Adapts a room-engine ActionCallback so that one result reaches two places: an optional success
 * or error lambda and an optional CompletionHandler.
 */
package io.trtc.tuikit.atomicxcore.impl.common

import com.tencent.cloud.tuikit.engine.common.TUICommonDefine
import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine
import io.trtc.tuikit.atomicxcore.api.CompletionHandler

class ActionCallbackAdapter(
    private val completionHandler: CompletionHandler? = null,
    private val successCallback: () -> Unit = NoOpAction,
    private val errorCallback: (TUICommonDefine.Error, String) -> Unit = NoOpErrorCallback
) : TUIRoomDefine.ActionCallback {

    override fun onError(error: TUICommonDefine.Error, message: String) {
        // The lambda runs before the handler. Any state it sets is therefore already in place when
        // onFailure receives the numeric code from getValue().
        errorCallback.invoke(error, message)
        completionHandler?.onFailure(error.getValue(), message)
    }

    override fun onSuccess() {
        successCallback.invoke()
        completionHandler?.onSuccess()
    }
}
