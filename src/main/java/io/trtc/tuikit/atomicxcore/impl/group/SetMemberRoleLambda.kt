/*
 * Calls store.setMemberRole as a deferred suspend call, then patches the matching member's role in
 * membersFlow and reports the result to the optional handler.
 */
package io.trtc.tuikit.atomicxcore.impl.group

import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import io.trtc.tuikit.atomicxcore.api.group.GroupMemberRole
import io.trtc.tuikit.atomicxcore.impl.common.ErrorInfo
import kotlinx.coroutines.flow.update

internal class SetMemberRoleLambda(
    private val store: GroupMemberStoreImpl,
    private val userId: String,
    private val role: GroupMemberRole,
    private val handler: CompletionHandler?
) : suspend () -> Unit {

    override suspend fun invoke() {
        try {
            store.setMemberRole(userId, role)
            // Runs only after setMemberRole returns without throwing, so a failed call leaves the
            // list untouched. Only ErrorInfo is caught, and any other exception propagates with no
            // handler call.
            store.membersFlow.update { current ->
                current.map {
                    if (it.userID == userId) it.copy(role = role) else it
                }
            }
            handler?.onSuccess()
        } catch (e: ErrorInfo) {
            handler?.onFailure(e.code, e.message)
        }
    }
}
