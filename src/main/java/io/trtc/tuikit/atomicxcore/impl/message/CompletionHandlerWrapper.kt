/*
 * Passes success and failure on to an optional handler and does nothing for either one when the
 * handler is null.
 */
package io.trtc.tuikit.atomicxcore.impl.message

import io.trtc.tuikit.atomicxcore.api.CompletionHandler

class CompletionHandlerWrapper(
    private val handler: CompletionHandler?,
) : CompletionHandler {

    override fun onFailure(code: Int, desc: String) {
        handler?.onFailure(code, desc)
    }

    override fun onSuccess() {
        handler?.onSuccess()
    }
}
