/*
 * Runs RefreshContactsLambda inside coroutineScope, so its concurrent tasks complete before this
 * returns. Any ErrorInfo thrown there goes to the handler's onFailure.
 */
package io.trtc.tuikit.atomicxcore.impl.contact

import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import io.trtc.tuikit.atomicxcore.impl.common.ErrorInfo
import kotlinx.coroutines.coroutineScope

internal class RefreshContactsScopeLambda(
    private val handler: CompletionHandler?,
    private val repository: ContactStoreImpl
) {
    suspend operator fun invoke() {
        try {
            coroutineScope {
                RefreshContactsLambda(repository, handler).invoke(this)
            }
        } catch (e: ErrorInfo) {
            handler?.onFailure(e.code, e.message)
        }
    }
}
