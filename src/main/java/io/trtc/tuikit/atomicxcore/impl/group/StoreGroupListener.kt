/*
 * Turns SDK group events into changes on `GroupStoreImpl`. Member join, leave, invite and kick
 * events adjust the stored count by a signed delta. Attribute changes are written straight into
 * the list. Info and administrator changes start an asynchronous `GroupInfoRefresher` fetch in
 * `store.scope`. Join applications reload the whole application list.
 */
package io.trtc.tuikit.atomicxcore.impl.group

import com.tencent.imsdk.v2.V2TIMGroupChangeInfo
import com.tencent.imsdk.v2.V2TIMGroupListener
import com.tencent.imsdk.v2.V2TIMGroupMemberInfo
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

// Events for groups that are not in the store's list are ignored.
internal class StoreGroupListener(private val store: GroupStoreImpl) : V2TIMGroupListener() {

    override fun onMemberEnter(groupID: String, memberList: List<V2TIMGroupMemberInfo>) {
        store.groups.value.find { it.groupID == groupID } ?: return
        if (memberList.isEmpty()) return
        // The delta is the number of members in the event, for example three joiners give `+3`.
        store.updateMemberCount(groupID, memberList.size)
    }

    override fun onMemberLeave(groupID: String, member: V2TIMGroupMemberInfo) {
        store.groups.value.find { it.groupID == groupID } ?: return
        // A leave event carries one member, so the count always drops by exactly one.
        store.updateMemberCount(groupID, -1)
    }

    override fun onMemberInvited(groupID: String, opUser: V2TIMGroupMemberInfo, memberList: List<V2TIMGroupMemberInfo>) {
        store.groups.value.find { it.groupID == groupID } ?: return
        if (memberList.isEmpty()) return
        store.updateMemberCount(groupID, memberList.size)
    }

    override fun onMemberKicked(groupID: String, info: V2TIMGroupMemberInfo?, memberList: List<V2TIMGroupMemberInfo>) {
        store.groups.value.find { it.groupID == groupID } ?: return
        if (memberList.isEmpty()) return
        // Kicked members are passed as a negative delta, so kicking three members gives `-3`.
        store.updateMemberCount(groupID, -memberList.size)
    }

    override fun onGroupAttributeChanged(groupID: String, groupAttributeMap: Map<String, String>) {
        store.groups.value.find { it.groupID == groupID } ?: return
        // The map from the event replaces the stored attributes wholesale instead of merging key
        // by key.
        store.groups.update { list ->
            list.map { if (it.groupID == groupID) it.copy(groupAttributes = groupAttributeMap) else it }
        }
    }

    override fun onGroupInfoChanged(groupID: String, changeInfoList: List<V2TIMGroupChangeInfo>) {
        store.groups.value.find { it.groupID == groupID } ?: return
        // Launching returns from the SDK callback at once, and the stored entry changes only after
        // the fetch completes.
        store.scope.launch {
            GroupInfoRefresher(store, groupID).refresh()
        }
    }

    override fun onReceiveJoinApplication(groupID: String?, info: V2TIMGroupMemberInfo?, reason: String?) {
        // Unlike the other handlers, this one does not check the store's list, so it reloads
        // applications for any group ID, including null.
        store.fetchGroupApplicationList()
    }

    /**
     * Administrator changes can alter `selfRole`, which comes only from a full info fetch, so a
     * refresh is started.
     */
    override fun onGrantAdministrator(groupID: String, info: V2TIMGroupMemberInfo?, list: List<V2TIMGroupMemberInfo>?) {
        store.groups.value.find { it.groupID == groupID } ?: return
        store.scope.launch {
            GroupInfoRefresher(store, groupID).refresh()
        }
    }

    override fun onRevokeAdministrator(groupID: String, info: V2TIMGroupMemberInfo?, list: List<V2TIMGroupMemberInfo>?) {
        store.groups.value.find { it.groupID == groupID } ?: return
        store.scope.launch {
            GroupInfoRefresher(store, groupID).refresh()
        }
    }
}
