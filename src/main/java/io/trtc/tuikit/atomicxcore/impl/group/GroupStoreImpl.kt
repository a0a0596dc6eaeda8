/*
 * Exposes group state and operations by wrapping the V2TIM SDK. Three MutableStateFlows hold the
 * groups, the group applications and the application unread count, and groupState gives read-only
 * views of them. Some operations call the SDK directly and pass the result to a callback object.
 * Others launch on the main-thread scope and run helper actions, which await the suspend wrappers
 * defined here; each wrapper turns one SDK callback into a suspension through
 * suspendCancellableCoroutine. The group and conversation listeners are registered in init, and
 * updateMemberCount edits the cached list in place or asks the server to reload it.
 */
package io.trtc.tuikit.atomicxcore.impl.group

import com.tencent.imsdk.v2.V2TIMCreateGroupMemberInfo
import com.tencent.imsdk.v2.V2TIMGroupInfo
import com.tencent.imsdk.v2.V2TIMManager
import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import io.trtc.tuikit.atomicxcore.api.conversation.ReceiveMessageOpt
import io.trtc.tuikit.atomicxcore.api.group.CreateGroupCompletionHandler
import io.trtc.tuikit.atomicxcore.api.group.GroupApplicationInfo
import io.trtc.tuikit.atomicxcore.api.group.GroupInfo
import io.trtc.tuikit.atomicxcore.api.group.GroupInfoCompletionHandler
import io.trtc.tuikit.atomicxcore.api.group.GroupJoinOption
import io.trtc.tuikit.atomicxcore.api.group.GroupMemberRole
import io.trtc.tuikit.atomicxcore.api.group.GroupState
import io.trtc.tuikit.atomicxcore.api.group.GroupStore
import io.trtc.tuikit.atomicxcore.api.group.GroupType
import io.trtc.tuikit.atomicxcore.impl.common.AtomicMetrics
import io.trtc.tuikit.atomicxcore.impl.common.DataReport
import io.trtc.tuikit.atomicxcore.impl.common.ErrorInfo
import io.trtc.tuikit.atomicxcore.impl.common.GroupListenerAdapter
import io.trtc.tuikit.atomicxcore.impl.common.WeakConversationListener
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow

class GroupStoreImpl : GroupStore() {

    /**
     * Coroutines launched here run on the main thread, so handlers invoked from them are called on
     * the main thread as well.
     */
    internal val scope = CoroutineScope(Dispatchers.Main)
    /**
     * Writers replace the whole list instead of changing it in place; updateMemberCount does this
     * with compareAndSet.
     */
    internal val groups = MutableStateFlow<List<GroupInfo>>(emptyList())
    internal val applications = MutableStateFlow<List<GroupApplicationInfo>>(emptyList())
    @JvmField
    internal val applicationUnreadCount = MutableStateFlow(0)
    /**
     * Callers can observe these flows, but only code inside this store can write to the backing
     * flows.
     */
    override val groupState = GroupState(
        groups.asStateFlow(),
        applications.asStateFlow(),
        applicationUnreadCount.asStateFlow()
    )

    /**
     * The listeners are held in fields, and the SDK is given wrapper objects around them rather
     * than these instances.
     */
    @Volatile internal var groupListener = StoreGroupListener(this)
    @Volatile internal var conversationListener = GroupConversationListener(this)

    /**
     * Each store instance registers its own pair of wrappers, so building several stores registers
     * several listeners.
     */
    init {
        V2TIMManager.getInstance().addGroupListener(GroupListenerAdapter(groupListener))
        V2TIMManager.getConversationManager().addConversationListener(
            WeakConversationListener(conversationListener)
        )
    }

    /**
     * Suspends until GroupModifyCallback resumes the continuation. changeGroupOwner catches only
     * ErrorInfo from this call.
     */
    internal suspend fun transferOwner(groupID: String, newOwnerID: String) {
        return suspendCancellableCoroutine { continuation ->
            V2TIMManager.getGroupManager().transferGroupOwner(
                groupID,
                newOwnerID,
                GroupModifyCallback(continuation)
            )
        }
    }

    /**
     * The SDK's application object and its request message are passed unchanged, and the callback
     * receives this store, the handler and the info.
     */
    override fun acceptGroupApplication(info: GroupApplicationInfo, handler: CompletionHandler?) {
        V2TIMManager.getGroupManager().acceptGroupApplication(
            info.application,
            info.requestMsg,
            AcceptApplicationCallback(this, handler, info)
        )
    }

    override fun changeGroupOwner(groupID: String, newOwnerID: String, handler: CompletionHandler?) {
        // Only the group ID is checked here. An empty ID fails at once with code 6017 and never
        // reaches the SDK, while an empty newOwnerID is still sent.
        if (groupID.isEmpty()) {
            handler?.onFailure(6017, "groupID is empty")
            return
        }
        scope.launch {
            try {
                transferOwner(groupID, newOwnerID)
                handler?.onSuccess()
            } catch (e: ErrorInfo) {
                handler?.onFailure(e.code, e.message)
            }
        }
    }

    /**
     * The callback is given the store as well as the handler.
     */
    override fun clearGroupApplicationUnreadCount(handler: CompletionHandler?) {
        V2TIMManager.getGroupManager().setGroupApplicationRead(ClearUnreadCallback(this, handler))
    }

    override fun createGroup(
        groupType: String,
        groupName: String,
        groupID: String?,
        faceUrl: String?,
        memberIDs: List<String>?,
        completion: CreateGroupCompletionHandler
    ) {
        // groupID and faceUrl may be null and are passed to the SDK as they are.
        val groupInfo = V2TIMGroupInfo().apply {
            setGroupType(groupType)
            setGroupName(groupName)
            setGroupID(groupID)
            setFaceUrl(faceUrl)
        }

        // When memberIDs is null, null is passed to createGroup. Otherwise each ID becomes one
        // member entry with role 200.
        val members = memberIDs?.map { userID ->
            V2TIMCreateGroupMemberInfo().apply {
                setUserID(userID)
                // 200 is the ordinary member role
                setRole(200)
            }
        }

        V2TIMManager.getGroupManager().createGroup(groupInfo, members, CreateGroupCallback(completion))
    }

    /**
     * The callback receives only the handler and not the store, so this method does not touch the
     * cached state itself.
     */
    override fun dismissGroup(groupID: String, handler: CompletionHandler?) {
        V2TIMManager.getInstance().dismissGroup(groupID, DismissGroupCallback(handler))
    }

    override fun fetchGroupApplicationList(handler: CompletionHandler?) {
        // Each fetch makes a new IntRef starting at 0 and shares it with its callback, so counts
        // are never carried over between calls.
        val retry = Ref.IntRef()
        V2TIMManager.getGroupManager().getGroupApplicationList(GroupApplicationListCallback(this, handler, retry))
    }

    override fun fetchGroupAttributes(groupID: String, attributeKeys: List<String>?, handler: CompletionHandler?) {
        scope.launch { SetGroupAttributesAction(this@GroupStoreImpl, groupID, attributeKeys, handler)() }
    }

    override fun fetchGroupInfo(groupIDList: List<String>, completion: GroupInfoCompletionHandler) {
        // The GROUP metric is reported before the fetch starts, whatever its result.
        DataReport.reportAtomicMetrics(AtomicMetrics.GROUP)
        scope.launch { GetGroupsInfoAction(this@GroupStoreImpl, groupIDList, completion)() }
    }

    override fun fetchJoinedGroupList(handler: CompletionHandler?) {
        DataReport.reportAtomicMetrics(AtomicMetrics.GROUP)
        scope.launch { LoadJoinedGroupsAction(this@GroupStoreImpl, handler)() }
    }

    override fun joinGroup(groupID: String, message: String?, handler: CompletionHandler?) {
        V2TIMManager.getInstance().joinGroup(groupID, message, JoinGroupCallback(handler))
    }

    override fun quitGroup(groupID: String, handler: CompletionHandler?) {
        V2TIMManager.getInstance().quitGroup(groupID, QuitGroupCallback(handler))
    }

    override fun refuseGroupApplication(info: GroupApplicationInfo, handler: CompletionHandler?) {
        V2TIMManager.getGroupManager().refuseGroupApplication(
            info.application,
            info.requestMsg,
            RefuseApplicationCallback(this, handler, info)
        )
    }

    override fun setGroupInviteOption(groupID: String, option: GroupJoinOption, handler: CompletionHandler?) {
        // The invite option is written as the approve option (see setInviteOption), while the join
        // option is written as the add option.
        scope.launch { GroupJoinOptionUpdater(this@GroupStoreImpl, groupID, option, handler).update() }
    }

    override fun setGroupJoinOption(groupID: String, option: GroupJoinOption, handler: CompletionHandler?) {
        scope.launch { joinOptionUpdate(this@GroupStoreImpl, groupID, option, handler) }
    }

    override fun setReceiveMessageOpt(groupID: String, opt: ReceiveMessageOpt, handler: CompletionHandler?) {
        scope.launch { receiveOptUpdate(this@GroupStoreImpl, groupID, opt, handler) }
    }

    override fun updateGroupProfile(groupInfo: GroupInfo, handler: CompletionHandler?) {
        scope.launch { groupInfoUpdate(this@GroupStoreImpl, groupInfo, handler) }
    }

    /**
     * Member extension, so it can only be called with a GroupStoreImpl in scope. On the next line
     * the initializer's recvOpt is the SDK property, because the local is not in scope until after
     * its declaration.
     */
    internal fun V2TIMGroupInfo.toGroupInfo(): GroupInfo {
        val recvOpt = ReceiveMessageOpt.parse(recvOpt)
        return GroupInfo(
            groupID,
            groupName,
            faceUrl,
            GroupType.parse(groupType),
            notification,
            GroupJoinOption.parse(groupAddOpt),
            GroupJoinOption.parse(groupApproveOpt),
            memberCount,
            isAllMuted,
            owner,
            GroupMemberRole.parse(role),
            recvOpt
        )
    }

    /**
     * Only the ID and the approve option are set on a new info object before it is sent.
     */
    internal suspend fun setInviteOption(groupID: String, option: GroupJoinOption) {
        return suspendCancellableCoroutine { continuation ->
            val groupInfo = V2TIMGroupInfo().apply {
                setGroupID(groupID)
                setGroupApproveOpt(option.value)
            }
            V2TIMManager.getGroupManager().setGroupInfo(groupInfo, VoidContinuationCallback(continuation))
        }
    }

    /**
     * Same pattern as setInviteOption, except that it sets the add option and uses
     * UnitResumeCallback.
     */
    internal suspend fun setJoinOption(groupID: String, option: GroupJoinOption) {
        return suspendCancellableCoroutine { continuation ->
            val groupInfo = V2TIMGroupInfo().apply {
                setGroupID(groupID)
                setGroupAddOpt(option.value)
            }
            V2TIMManager.getGroupManager().setGroupInfo(groupInfo, UnitResumeCallback(continuation))
        }
    }

    /**
     * This goes through the message manager rather than the group manager.
     */
    internal suspend fun setReceiveMessageOption(groupID: String, opt: ReceiveMessageOpt) {
        return suspendCancellableCoroutine { continuation ->
            V2TIMManager.getMessageManager().setGroupReceiveMessageOpt(
                groupID,
                opt.value,
                CompletionUnitCallback(continuation)
            )
        }
    }

    /**
     * The ID is always set. Each null among name, notice and avatar is skipped, so that field is
     * left as the new object had it.
     */
    internal suspend fun updateProfile(groupInfo: GroupInfo) {
        return suspendCancellableCoroutine { continuation ->
            val v2Info = V2TIMGroupInfo().apply {
                setGroupID(groupInfo.groupID)
                groupInfo.groupName?.let { setGroupName(it) }
                groupInfo.notice?.let { setNotification(it) }
                groupInfo.avatarURL?.let { setFaceUrl(it) }
            }
            V2TIMManager.getGroupManager().setGroupInfo(v2Info, SuccessUnitCallback(continuation))
        }
    }

    // Applies a member count change; a group with no known count is reloaded instead.
    internal fun updateMemberCount(groupID: String, delta: Int) {
        // Set from inside the map lambda. Once any pass sets it, it stays true for the rest of the
        // loop.
        var shouldRefreshFromServer = false
        // Compare-and-set loop: if another writer replaces the list between the read and the
        // write, compareAndSet fails and the new list is built again from the latest value.
        while (true) {
            val currentList = groups.value
            val updatedList = currentList.map { group ->
                if (group.groupID != groupID) return@map group
                // A null count leaves the entry unchanged and schedules a reload instead of
                // guessing a number.
                val currentCount = group.memberCount ?: run {
                    shouldRefreshFromServer = true
                    return@map group
                }
                val newCount = currentCount + delta
                // Clamped at 0. For example, count 5 with delta -7 gives -2, which becomes 0, and
                // count 0 with delta -1 stays 0, so the same group object is kept.
                val safeNewCount = if (newCount < DEFAULT_VALUE) DEFAULT_VALUE else newCount
                if (safeNewCount == currentCount) group else group.copy(memberCount = safeNewCount)
            }
            if (groups.compareAndSet(currentList, updatedList)) break
        }
        // The reload is launched once, after the loop, and only when some pass found the group
        // with a null count.
        if (shouldRefreshFromServer) {
            scope.launch { GroupInfoRefresher(this@GroupStoreImpl, groupID).refresh() }
        }
    }

    private companion object {
        const val DEFAULT_VALUE = 0
    }
}
