/*
 * Sends a group profile change through updateProfile, then merges it into the cached groups flow
 * and reports the result to the optional handler.
 */
package io.trtc.tuikit.atomicxcore.impl.group

import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import io.trtc.tuikit.atomicxcore.api.group.GroupInfo
import io.trtc.tuikit.atomicxcore.impl.common.ErrorInfo
import kotlinx.coroutines.flow.updateAndGet

/**
 * Update group basic info.
 */
internal suspend fun groupInfoUpdate(
    store: GroupStoreImpl,
    groupInfo: GroupInfo,
    handler: CompletionHandler?
) {
    try {
        store.updateProfile(groupInfo)
    } catch (e: ErrorInfo) {
        handler?.onFailure(e.code, e.message)
        // A failed store call returns before the cache is touched.
        return
    }
    try {
        // A null name, avatar or notice keeps the cached value, and if no group matches the ID the
        // list is left as it was.
        store.groups.updateAndGet { list ->
            list.map { g ->
                if (g.groupID == groupInfo.groupID) g.copy(
                    groupName = groupInfo.groupName ?: g.groupName,
                    avatarURL = groupInfo.avatarURL ?: g.avatarURL,
                    notice = groupInfo.notice ?: g.notice,
                ) else g
            }
        }
        handler?.onSuccess()
    } catch (e: ErrorInfo) {
        handler?.onFailure(e.code, e.message)
    }
}
