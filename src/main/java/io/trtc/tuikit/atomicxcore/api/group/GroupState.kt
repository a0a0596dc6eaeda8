package io.trtc.tuikit.atomicxcore.api.group

import kotlinx.coroutines.flow.StateFlow

/**
 * Bundles the joined group list, the group application list and the application unread count as
 * read-only StateFlows.
 */
data class GroupState(
    val joinedGroupList: StateFlow<List<GroupInfo>>,
    val groupApplicationList: StateFlow<List<GroupApplicationInfo>>,
    val groupApplicationUnreadCount: StateFlow<Int>,
)
