/*
 * Kicks the given members through the store and removes them from membersFlow only after the kick
 * returns, then reports success; an ErrorInfo skips the removal and is reported as a failure.
 */
package io.trtc.tuikit.atomicxcore.impl.group

import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import io.trtc.tuikit.atomicxcore.impl.common.ErrorInfo

internal suspend fun RemoveMembersFromStateCoroutine(
    store: GroupMemberStoreImpl,
    memberIDs: List<String>,
    completion: CompletionHandler?
) {
    try {
        store.kickMembers(memberIDs)
        // The removal is retried until compareAndSet wins, so a concurrent change to membersFlow
        // is not overwritten.
        while (true) {
            val oldList = store.membersFlow.value
            // For example, members [a, b, c] with memberIDs [b, x] gives [a, c]; an ID that is not
            // in the list is ignored.
            val newList = oldList.filterNot { memberIDs.contains(it.userID) }
            if (store.membersFlow.compareAndSet(oldList, newList)) break
        }
        completion?.onSuccess()
    } catch (e: ErrorInfo) {
        completion?.onFailure(e.code, e.message)
    }
}
