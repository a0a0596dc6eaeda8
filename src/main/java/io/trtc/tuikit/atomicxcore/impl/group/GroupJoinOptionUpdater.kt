package io.trtc.tuikit.atomicxcore.impl.group

import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import io.trtc.tuikit.atomicxcore.api.group.GroupJoinOption
import io.trtc.tuikit.atomicxcore.impl.common.ErrorInfo
import kotlinx.coroutines.flow.update

internal class GroupJoinOptionUpdater(
    private val store: GroupStoreImpl,
    private val groupID: String,
    private val joinOption: GroupJoinOption,
    private val handler: CompletionHandler?
) {

    /**
     * The local list changes only after setInviteOption returns without throwing; on failure the
     * handler gets the error code and the store is left unchanged.
     */
    suspend fun update() {
        try {
            store.setInviteOption(groupID, joinOption)
            store.groups.update { list ->
                list.map { if (it.groupID == groupID) it.copy(inviteOption = joinOption) else it }
            }
            handler?.onSuccess()
        } catch (e: ErrorInfo) {
            handler?.onFailure(e.code, e.message)
        }
    }
}
