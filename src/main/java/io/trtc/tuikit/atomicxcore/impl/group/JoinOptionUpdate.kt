/*
 * Sets a group's join option through the store, then writes it into the matching cached group and
 * tells the optional handler how it went.
 */
package io.trtc.tuikit.atomicxcore.impl.group

import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import io.trtc.tuikit.atomicxcore.api.group.GroupJoinOption
import io.trtc.tuikit.atomicxcore.impl.common.ErrorInfo
import kotlinx.coroutines.flow.updateAndGet

/**
 * Change join approval option.
 */
internal suspend fun joinOptionUpdate(
    store: GroupStoreImpl,
    groupId: String,
    joinOption: GroupJoinOption,
    handler: CompletionHandler?
) {
    try {
        store.setJoinOption(groupId, joinOption)
    } catch (e: ErrorInfo) {
        handler?.onFailure(e.code, e.message)
        // Stops before the cache is touched.
        return
    }
    try {
        // updateAndGet reruns the mapping if the list changes concurrently.
        store.groups.updateAndGet { list ->
            list.map { g -> if (g.groupID == groupId) g.copy(joinOption = joinOption) else g }
        }
        handler?.onSuccess()
    } catch (e: ErrorInfo) {
        handler?.onFailure(e.code, e.message)
    }
}
