package io.trtc.tuikit.atomicxcore.api.group

import kotlinx.coroutines.flow.StateFlow

/**
 * GroupMemberState - 群成员状态
 */
data class GroupMemberState(
    val groupMemberList: StateFlow<List<GroupMember>>,
    val hasMoreGroupMembers: StateFlow<Boolean>,
)
