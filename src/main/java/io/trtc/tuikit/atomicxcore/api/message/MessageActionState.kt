/*
 * Groups six read-only StateFlows: lists of read members, unread members and reaction users, each
 * paired with a Boolean flow for whether more entries remain.
 */
package io.trtc.tuikit.atomicxcore.api.message

import io.trtc.tuikit.atomicxcore.api.group.GroupMember
import io.trtc.tuikit.atomicxcore.api.login.UserProfile
import kotlinx.coroutines.flow.StateFlow

data class MessageActionState(
    val readMemberList: StateFlow<List<GroupMember>>,
    val hasMoreReadMembers: StateFlow<Boolean>,
    val unReadMemberList: StateFlow<List<GroupMember>>,
    val hasMoreUnReadMembers: StateFlow<Boolean>,
    val reactionUserList: StateFlow<List<UserProfile>>,
    val hasMoreReactionUsers: StateFlow<Boolean>
)
