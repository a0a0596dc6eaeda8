/*
 * Awaits store.inviteMembers with the given IDs, then reports success, or reports an ErrorInfo's
 * code and message as a failure; any other exception propagates to the caller.
 */
package io.trtc.tuikit.atomicxcore.impl.group

import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import io.trtc.tuikit.atomicxcore.impl.common.ErrorInfo

internal suspend fun RemoveGroupMembersCoroutine(
    store: GroupMemberStoreImpl,
    memberIDs: List<String>,
    completion: CompletionHandler?
) {
    try {
        store.inviteMembers(memberIDs)
        completion?.onSuccess()
    } catch (e: ErrorInfo) {
        completion?.onFailure(e.code, e.message)
    }
}
