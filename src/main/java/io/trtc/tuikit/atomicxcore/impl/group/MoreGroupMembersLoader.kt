/*
 * Loads the next page of group members, using the cursor and role saved by the last load. It
 * appends that page to the shared member list and reports to an optional handler.
 */
package io.trtc.tuikit.atomicxcore.impl.group

import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import io.trtc.tuikit.atomicxcore.impl.common.ErrorInfo

class MoreGroupMembersLoader(
    private val repository: GroupMemberStoreImpl,
    private val handler: CompletionHandler?,
) {
    suspend fun loadMore() {
        try {
            val nextSeq = repository.nextSeq
            // A cursor of zero or less means there is no further page, so the call fails with 6017
            // without querying.
            if (nextSeq <= 0L) {
                handler?.onFailure(6017, "No more group members")
                return
            }

            val role = repository.role
            val moreMembers = repository.fetchMemberListByRole(role, nextSeq)
            val combinedMembers = repository.membersFlow.value + moreMembers
            // When a member is repeated, the copy already in the list is kept.
            val uniqueMembers = combinedMembers.distinctBy { it.userID }

            repository.membersFlow.value = uniqueMembers
            repository.muteAllFlow.value = repository.nextSeq > 0
            handler?.onSuccess()
        } catch (error: ErrorInfo) {
            handler?.onFailure(error.code, error.message)
        }
    }
}
