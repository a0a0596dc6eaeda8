/*
 * GroupStore is the abstract group-management API: it exposes the observable groupState and one
 * asynchronous method per group operation, each reporting its outcome through a callback instead
 * of a return value. Callers get an instance only through create(), which builds a GroupStoreImpl.
 */
package io.trtc.tuikit.atomicxcore.api.group

import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import io.trtc.tuikit.atomicxcore.api.conversation.ReceiveMessageOpt
import io.trtc.tuikit.atomicxcore.impl.group.GroupStoreImpl

abstract class GroupStore {

    /**
     * The state snapshot read alongside the async methods, which report results only through their
     * callbacks.
     */
    abstract val groupState: GroupState

    /**
     * Default null completion lets callers fire the request and ignore its outcome.
     */
    abstract fun fetchJoinedGroupList(completion: CompletionHandler? = null)

    /**
     * Unlike most methods here, the completion is required and has no default, because the fetched
     * info comes back only through it.
     */
    abstract fun fetchGroupInfo(
        groupIDList: List<String>,
        completion: GroupInfoCompletionHandler,
    )

    /**
     * groupType takes the raw string form, such as GroupType.WORK.value, not the enum itself.
     */
    abstract fun createGroup(
        groupType: String,
        groupName: String,
        groupID: String? = null,
        avatarURL: String? = null,
        memberList: List<String>? = null,
        completion: CreateGroupCompletionHandler,
    )

    abstract fun joinGroup(groupID: String, message: String?, completion: CompletionHandler? = null)

    abstract fun quitGroup(groupID: String, completion: CompletionHandler? = null)

    abstract fun acceptGroupApplication(info: GroupApplicationInfo, completion: CompletionHandler? = null)

    abstract fun refuseGroupApplication(info: GroupApplicationInfo, completion: CompletionHandler? = null)

    abstract fun clearGroupApplicationUnreadCount(completion: CompletionHandler? = null)

    abstract fun fetchGroupApplicationList(completion: CompletionHandler? = null)

    abstract fun setGroupJoinOption(groupID: String, option: GroupJoinOption, completion: CompletionHandler? = null)

    abstract fun setGroupInviteOption(groupID: String, option: GroupJoinOption, completion: CompletionHandler? = null)

    abstract fun fetchGroupAttributes(groupID: String, keys: List<String>? = null, completion: CompletionHandler? = null)

    abstract fun changeGroupOwner(groupID: String, newOwnerID: String, completion: CompletionHandler? = null)

    abstract fun dismissGroup(groupID: String, completion: CompletionHandler? = null)

    abstract fun setReceiveMessageOpt(groupID: String, opt: ReceiveMessageOpt, completion: CompletionHandler? = null)

    abstract fun updateGroupProfile(groupInfo: GroupInfo, completion: CompletionHandler? = null)

    companion object {
        // @JvmStatic lets Java callers write GroupStore.create() instead of going through
        // Companion.
        @JvmStatic
        fun create(): GroupStore {
            // Each call builds a new implementation object, so separate calls do not share one
            // store.
            return GroupStoreImpl()
        }
    }
}
