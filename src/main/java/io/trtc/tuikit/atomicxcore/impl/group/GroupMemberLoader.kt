/*
 * Loads the first page of group members for a role and replaces the store's member list with it.
 * It then reports success or the error code and message to an optional handler.
 */
package io.trtc.tuikit.atomicxcore.impl.group

import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import io.trtc.tuikit.atomicxcore.api.group.GroupMemberRole
import io.trtc.tuikit.atomicxcore.impl.common.ErrorInfo

class GroupMemberLoader(
    private val repository: GroupMemberStoreImpl,
    private val role: GroupMemberRole,
    private val handler: CompletionHandler?,
) {
    suspend fun load() {
        try {
            // Cursor and role are reset before fetching so that a later load-more continues this
            // query.
            repository.nextSeq = 0L
            repository.role = role
            val members = repository.fetchMemberListByRole(role, 0)
            // Repeated userIDs are dropped, keeping the first occurrence.
            val uniqueMembers = members.distinctBy { it.userID }
            repository.membersFlow.value = uniqueMembers
            repository.muteAllFlow.value = repository.nextSeq > 0
            handler?.onSuccess()
        } catch (error: ErrorInfo) {
            handler?.onFailure(error.code, error.message)
        }
    }
}
