/*
 * Applies a receive-message option for one user through the store's suspend call and reports
 * success or ErrorInfo failure to the optional handler.
 */
package io.trtc.tuikit.atomicxcore.impl.contact

import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import io.trtc.tuikit.atomicxcore.api.conversation.ReceiveMessageOpt
import io.trtc.tuikit.atomicxcore.impl.common.ErrorInfo

/** setReceiveMessageOpt 的协程体，结果通过 handler 回调。 */
internal class SetReceiveMessageOptLambda(
    private val store: ContactStoreImpl,
    private val userId: String,
    private val opt: ReceiveMessageOpt,
    private val handler: CompletionHandler?,
) {
    suspend operator fun invoke() {
        try {
            store.setReceiveMessageOptSuspend(userId, opt)
            // Reached only when the suspend call returned without throwing.
            handler?.onSuccess()
        } catch (e: ErrorInfo) {
            handler?.onFailure(e.code, e.message)
        }
    }
}
