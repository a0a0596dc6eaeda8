/*
 * Keeps the member list of the store's group in step with IM SDK group callbacks. Each callback
 * first ignores events whose group ID differs from store.groupID. Arrivals are handed to
 * store.mergeMembers, and every other change rewrites membersFlow through update, which swaps in a
 * filtered or adjusted copy of the current list. Members not named in an event pass through
 * unchanged.
 */
package io.trtc.tuikit.atomicxcore.impl.group

import com.tencent.imsdk.v2.V2TIMGroupChangeInfo
import com.tencent.imsdk.v2.V2TIMGroupListener
import com.tencent.imsdk.v2.V2TIMGroupMemberChangeInfo
import com.tencent.imsdk.v2.V2TIMGroupMemberInfo
import com.tencent.imsdk.v2.V2TIMManager
import io.trtc.tuikit.atomicxcore.api.group.GroupMemberRole
import kotlinx.coroutines.flow.update

internal class GroupMemberListener(private val store: GroupMemberStoreImpl) : V2TIMGroupListener() {

    override fun onMemberEnter(groupID: String, memberList: MutableList<V2TIMGroupMemberInfo>) {
        if (groupID != store.groupID) return
        store.mergeMembers(memberList)
    }

    override fun onMemberLeave(groupID: String, member: V2TIMGroupMemberInfo) {
        if (groupID != store.groupID) return
        // Removal matches on userID only, so a leaving member who was never loaded leaves the list
        // as it was.
        store.membersFlow.update { current ->
            current.filter { it.userID != member.userID }
        }
    }

    override fun onMemberInvited(groupID: String, opUser: V2TIMGroupMemberInfo, memberList: MutableList<V2TIMGroupMemberInfo>) {
        if (groupID != store.groupID) return
        store.mergeMembers(memberList)
    }

    override fun onMemberKicked(groupID: String, opUser: V2TIMGroupMemberInfo, memberList: MutableList<V2TIMGroupMemberInfo>) {
        if (groupID != store.groupID) return
        // A set gives constant-time membership checks in the filter below, and duplicate IDs in
        // the event collapse into one.
        val kickedIds = memberList.map { it.userID }.toSet()
        store.membersFlow.update { current ->
            current.filter { it.userID !in kickedIds }
        }
    }

    override fun onGrantAdministrator(groupID: String, opUser: V2TIMGroupMemberInfo, memberList: MutableList<V2TIMGroupMemberInfo>) {
        if (groupID != store.groupID) return
        // Only members already in the list are promoted; granted users who are not loaded are not
        // added.
        val adminIds = memberList.map { it.userID }.toSet()
        store.membersFlow.update { current ->
            current.map { member ->
                if (member.userID in adminIds) member.copy(role = GroupMemberRole.ADMIN) else member
            }
        }
    }

    override fun onRevokeAdministrator(groupID: String, opUser: V2TIMGroupMemberInfo, memberList: MutableList<V2TIMGroupMemberInfo>) {
        if (groupID != store.groupID) return
        // Matching members become MEMBER whatever role they held before.
        val revokedIds = memberList.map { it.userID }.toSet()
        store.membersFlow.update { current ->
            current.map { member ->
                if (member.userID in revokedIds) member.copy(role = GroupMemberRole.MEMBER) else member
            }
        }
    }

    override fun onMemberInfoChanged(groupID: String, changeInfoList: MutableList<V2TIMGroupMemberChangeInfo>) {
        // An empty change list returns before the server time is read.
        if (groupID != store.groupID || changeInfoList.isEmpty()) return
        // If the list names a userID twice, the last entry wins.
        val changeMap = changeInfoList.associateBy { it.userID }
        // Read once, outside update, so every member changed by this event gets the same base
        // time. For example, with serverTime 1000 and muteTime 60, muteUntil becomes 1060.
        val serverTime = V2TIMManager.getInstance().serverTime
        // Only muteUntil is taken from the change info, and members without an entry are returned
        // as they are.
        store.membersFlow.update { current ->
            current.map { member ->
                val change = changeMap[member.userID] ?: return@map member
                // A relative mute duration becomes an absolute server timestamp; 0 means not muted
                member.copy(
                    muteUntil = if (change.muteTime > 0) change.muteTime + serverTime else 0L
                )
            }
        }
    }

    override fun onGroupInfoChanged(groupID: String, changeInfos: MutableList<V2TIMGroupChangeInfo?>) {
        if (groupID != store.groupID) return
        // Null entries are skipped, and entries of any other type are ignored.
        changeInfos.forEach { changeInfo ->
            if (changeInfo == null) return@forEach
            // For this type, the code reads value as the new owner's user ID.
            if (changeInfo.type == OWNER_CHANGED_SYSTEM_MESSAGE_TYPE) {
                val newOwnerId = changeInfo.value
                // A missing ID returns before the update, so no current owner is demoted.
                if (newOwnerId.isNullOrEmpty()) return@forEach
                store.membersFlow.update { current ->
                    current.map { member ->
                        when {
                            // Any other OWNER is set to MEMBER, not to an earlier role. If the new
                            // owner is not loaded, the list ends with no OWNER at all.
                            member.role == GroupMemberRole.OWNER && member.userID != newOwnerId ->
                                member.copy(role = GroupMemberRole.MEMBER)
                            member.userID == newOwnerId ->
                                member.copy(role = GroupMemberRole.OWNER)
                            else -> member
                        }
                    }
                }
            }
        }
    }

    companion object {
        private const val OWNER_CHANGED_SYSTEM_MESSAGE_TYPE = 5
    }
}
