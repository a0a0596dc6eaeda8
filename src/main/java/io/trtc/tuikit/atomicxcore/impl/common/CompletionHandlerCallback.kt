/*
 * Bridges a JSON API response to an optional CompletionHandler, running the supplied lambda before
 * the handler on each outcome.
 */
package io.trtc.tuikit.atomicxcore.impl.common

import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine

import io.trtc.tuikit.atomicxcore.api.CompletionHandler

 class CompletionHandlerCallback(
    private val handler: CompletionHandler?,
    private val success: () -> Unit = NoOpAction,
    private val error: (code: Int, message: String, data: String) -> Unit = NoOpErrorHandler,
) : TUIRoomDefine.JsonAPIResponseCallback {

    override fun onResponse(code: Int, message: String, data: String) {
        if (code == 0) {
            success()
            handler?.onSuccess()
        } else {
            // Only the error lambda sees data; onFailure gets just code and message.
            error(code, message, data)
            handler?.onFailure(code, message)
        }
    }
}
