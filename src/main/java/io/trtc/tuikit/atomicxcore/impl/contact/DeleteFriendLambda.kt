/*
 * Deletes one friend through the repository, then removes that user from the cached contacts,
 * dispatches a FriendDeleted event and reports to the optional handler.
 */
package io.trtc.tuikit.atomicxcore.impl.contact

import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import io.trtc.tuikit.atomicxcore.impl.common.ErrorInfo
import io.trtc.tuikit.atomicxcore.impl.common.MessageEventDispatcher

internal class DeleteFriendLambda(
    private val repository: ContactStoreImpl,
    private val userId: String,
    private val handler: CompletionHandler?
) {
    suspend operator fun invoke() {
        try {
            repository.deleteFriendSuspend(userId)
            // This runs only if the delete returns; an ErrorInfo skips it, the event and
            // onSuccess.
            repository.contacts.value = repository.contacts.value.filter { it.userID != userId }
            // For userId "u1", conversationID is "c2c_u1".
            val params = mapOf("userID" to userId, "conversationID" to "c2c_$userId")
            MessageEventDispatcher.dispatchEvent("FriendDeleted", params)
            handler?.onSuccess()
        } catch (e: ErrorInfo) {
            handler?.onFailure(e.code, e.message)
        }
    }
}
