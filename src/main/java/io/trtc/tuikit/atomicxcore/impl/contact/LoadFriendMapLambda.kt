/*
 * Fetches the blacklist map and stores its values as the repository's blacklist list, then calls
 * onSuccess; an ErrorInfo goes to onFailure with its code and message.
 */
package io.trtc.tuikit.atomicxcore.impl.contact

import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import io.trtc.tuikit.atomicxcore.impl.common.ErrorInfo

internal class LoadFriendMapLambda(
    private val repository: ContactStoreImpl,
    private val handler: CompletionHandler?
) {
    suspend operator fun invoke() {
        try {
            val blacklist = repository.fetchBlackListSuspend()
            // The keys are dropped, and the list follows the map's iteration order.
            repository.blacklist.value = blacklist.values.toList()
            handler?.onSuccess()
        } catch (e: ErrorInfo) {
            handler?.onFailure(e.code, e.message)
        }
    }
}
