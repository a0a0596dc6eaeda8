/*
 * Sets a group's receive option through the store, copies it onto the matching cached group and
 * reports the outcome to the optional handler.
 */
package io.trtc.tuikit.atomicxcore.impl.group

import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import io.trtc.tuikit.atomicxcore.api.conversation.ReceiveMessageOpt
import io.trtc.tuikit.atomicxcore.impl.common.ErrorInfo
import kotlinx.coroutines.flow.updateAndGet

/**
 * Change receive message option.
 */
internal suspend fun receiveOptUpdate(
    store: GroupStoreImpl,
    groupId: String,
    receiveOpt: ReceiveMessageOpt,
    handler: CompletionHandler?
) {
    try {
        store.setReceiveMessageOption(groupId, receiveOpt)
    } catch (e: ErrorInfo) {
        handler?.onFailure(e.code, e.message)
        // A failed store call returns before the cache changes.
        return
    }
    try {
        // If no groupID matches, the list stays unchanged, yet onSuccess still runs.
        store.groups.updateAndGet { list ->
            list.map { g -> if (g.groupID == groupId) g.copy(receiveMessageOpt = receiveOpt) else g }
        }
        handler?.onSuccess()
    } catch (e: ErrorInfo) {
        handler?.onFailure(e.code, e.message)
    }
}
