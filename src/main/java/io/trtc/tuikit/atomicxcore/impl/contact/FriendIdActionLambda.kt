/*
 * Runs the suspending blacklist removal for one user and reports the outcome to an optional
 * handler.
 */
package io.trtc.tuikit.atomicxcore.impl.contact

import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import io.trtc.tuikit.atomicxcore.impl.common.ErrorInfo

/** 将 userId 移出黑名单的协程体，结果通过 handler 回调。 */
internal class FriendIdActionLambda(
    private val store: ContactStoreImpl,
    private val userId: String,
    private val handler: CompletionHandler?,
) {
    suspend operator fun invoke() {
        try {
            store.removeFromBlacklistSuspend(userId)
            handler?.onSuccess()
        } catch (e: ErrorInfo) {
            handler?.onFailure(e.code, e.message)
        }
    }
}
