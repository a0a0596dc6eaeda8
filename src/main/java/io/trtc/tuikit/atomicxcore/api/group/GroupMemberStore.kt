/*
 * Declares the operations on one group's members, each taking an optional completion handler
 * except fetchGroupMembersInfo, which requires a MembersInfoCompletionHandler. The member list and
 * its more-available flag are exposed as StateFlows through groupMemberState.
 */
package io.trtc.tuikit.atomicxcore.api.group

import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import io.trtc.tuikit.atomicxcore.impl.group.GroupMemberStoreImpl

/**
 * GroupMemberStore - 群成员管理
 */
abstract class GroupMemberStore(open val groupID: String) {

    abstract val groupMemberState: GroupMemberState

    abstract fun fetchGroupMemberList(role: GroupMemberRole, completion: CompletionHandler? = null)

    abstract fun fetchMoreGroupMemberList(completion: CompletionHandler? = null)

    abstract fun setGroupMemberRole(userID: String, role: GroupMemberRole, completion: CompletionHandler? = null)

    abstract fun setGroupMemberMuteTime(userID: String, time: Long, completion: CompletionHandler? = null)

    abstract fun setMuteAllMembers(isMuted: Boolean, completion: CompletionHandler? = null)

    abstract fun setSelfGroupNameCard(nameCard: String?, completion: CompletionHandler? = null)

    abstract fun addGroupMember(userIDList: List<String>, completion: CompletionHandler? = null)

    abstract fun deleteGroupMember(userIDList: List<String>, completion: CompletionHandler? = null)

    abstract fun fetchGroupMembersInfo(userIDList: List<String>, completion: MembersInfoCompletionHandler)

    companion object {
        @JvmStatic
        fun create(groupID: String): GroupMemberStore {
            // Callers get the concrete implementation through this factory, which passes the group
            // ID unchanged.
            return GroupMemberStoreImpl(groupID)
        }
    }
}
