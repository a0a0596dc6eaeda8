/*
 * Holds one group search result; ID, name, avatar URL and introduction have no defaults and must
 * be given.
 */
package io.trtc.tuikit.atomicxcore.api.search

import io.trtc.tuikit.atomicxcore.api.group.GroupJoinOption
import io.trtc.tuikit.atomicxcore.api.group.GroupType

/**
 * Omitted arguments default to WORK type, zero members and FORBID for both join and invite
 * approval.
 */
data class GroupSearchInfo(
    var groupID: String,
    var groupType: GroupType = GroupType.WORK,
    var groupName: String,
    var memberCount: Int = 0,
    var groupAvatarURL: String,
    var introduction: String,
    var joinGroupApprovalType: GroupJoinOption = GroupJoinOption.FORBID,
    var inviteToGroupApprovalType: GroupJoinOption = GroupJoinOption.FORBID
)
