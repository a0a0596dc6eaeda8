/*
 * Rebuilds one group's stored `GroupInfo` from a fresh SDK fetch and swaps it into `store.groups`.
 * `refresh` suspends on `getGroupsInfo`, maps the returned `V2TIMGroupInfo` field by field, keeps
 * the stored attributes, then replaces the matching list entry. A group missing from the list is
 * never added, and SDK errors are only logged.
 */
package io.trtc.tuikit.atomicxcore.impl.group

import com.tencent.imsdk.common.IMLog
import com.tencent.imsdk.v2.V2TIMGroupInfo
import com.tencent.imsdk.v2.V2TIMManager
import io.trtc.tuikit.atomicxcore.api.conversation.ReceiveMessageOpt
import io.trtc.tuikit.atomicxcore.api.group.GroupInfo
import io.trtc.tuikit.atomicxcore.api.group.GroupJoinOption
import io.trtc.tuikit.atomicxcore.api.group.GroupMemberRole
import io.trtc.tuikit.atomicxcore.api.group.GroupType
import io.trtc.tuikit.atomicxcore.impl.common.ErrorInfo
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.suspendCancellableCoroutine

internal class GroupInfoRefresher(
    private val store: GroupStoreImpl,
    private val groupID: String
) {
    suspend fun refresh() {
        try {
            // The coroutine suspends until `GroupInfoContinuationCallback` resumes it; a null
            // result returns before the store is touched.
            val info = suspendCancellableCoroutine<V2TIMGroupInfo?> { continuation ->
                V2TIMManager.getGroupManager().getGroupsInfo(listOf(groupID),
                    GroupInfoContinuationCallback(continuation))
            } ?: return

            val opt = ReceiveMessageOpt.parse(info.recvOpt)
            // Keep the attributes already stored for this group.
            val attributes = store.groups.value.find { it.groupID == groupID }?.groupAttributes

            // `joinOption` is parsed from `groupAddOpt` and `inviteOption` from `groupApproveOpt`,
            // both through `GroupJoinOption.parse`.
            val group = GroupInfo(
                groupID = info.groupID,
                groupName = info.groupName,
                avatarURL = info.faceUrl,
                groupType = GroupType.parse(info.groupType),
                notice = info.notification,
                joinOption = GroupJoinOption.parse(info.groupAddOpt),
                inviteOption = GroupJoinOption.parse(info.groupApproveOpt),
                memberCount = info.memberCount,
                isAllMuted = info.isAllMuted,
                groupOwner = info.owner,
                selfRole = GroupMemberRole.parse(info.role),
                receiveMessageOpt = opt,
                groupAttributes = attributes
            )

            store.groups.update { list ->
                val index = list.indexOfFirst { it.groupID == group.groupID }
                // Returning the same list leaves the `StateFlow` value unchanged, so collectors
                // see no emission.
                if (index == -1) return@update list
                val mutable = list.toMutableList()
                mutable[index] = group
                mutable
            }
        } catch (e: ErrorInfo) {
            // Refresh failures are swallowed after logging, so callers launched from listener
            // events never see the exception.
            IMLog.e("GroupStoreImpl", "refreshGroupInfo error: ${e.message}")
        }
    }
}
