/*
 * Keeps the member list and has-more flag of one group as state flows and drives the IM SDK group
 * manager for the caller. Each public override launches on the main-dispatcher scope and hands off
 * to a helper class, which calls back into an internal suspend function here. Those functions wrap
 * one SDK callback in suspendCancellableCoroutine, resuming with a value or throwing ErrorInfo.
 * Fetched members reach the list only through mergeMembers, and paging state lives in nextSeq and
 * role. Group and friendship listeners are registered once, when the store is built.
 */
package io.trtc.tuikit.atomicxcore.impl.group

import com.tencent.imsdk.v2.V2TIMCallback
import com.tencent.imsdk.v2.V2TIMGroupMemberFullInfo
import com.tencent.imsdk.v2.V2TIMGroupMemberInfo
import com.tencent.imsdk.v2.V2TIMGroupMemberOperationResult
import com.tencent.imsdk.v2.V2TIMManager
import com.tencent.imsdk.v2.V2TIMValueCallback
import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import io.trtc.tuikit.atomicxcore.api.group.GroupMember
import io.trtc.tuikit.atomicxcore.api.group.GroupMemberRole
import io.trtc.tuikit.atomicxcore.api.group.GroupMemberState
import io.trtc.tuikit.atomicxcore.api.group.GroupMemberStore
import io.trtc.tuikit.atomicxcore.api.group.MembersInfoCompletionHandler
import io.trtc.tuikit.atomicxcore.impl.common.AtomicMetrics
import io.trtc.tuikit.atomicxcore.impl.common.DataReport
import io.trtc.tuikit.atomicxcore.impl.common.ErrorInfo
import io.trtc.tuikit.atomicxcore.impl.common.FriendshipListenerAdapter
import io.trtc.tuikit.atomicxcore.impl.common.GroupListenerAdapter
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Store for one group's member list and has-more flag (held in muteAllFlow); every public call
 * launches a coroutine on the main dispatcher and reports through its completion handler.
 */
@Suppress("TooManyFunctions")
class GroupMemberStoreImpl(override val groupID: String) : GroupMemberStore(groupID) {

    /**
     * Every public call launches here, so each helper starts its work on the main thread.
     */
    private val scope = CoroutineScope(Dispatchers.Main)
    internal val membersFlow = MutableStateFlow<List<GroupMember>>(emptyList())
    internal val muteAllFlow = MutableStateFlow(false)

    /**
     * Callers get read-only views; only code inside the module can write the backing flows, so the
     * list changes through this store and its helpers.
     */
    override val groupMemberState = GroupMemberState(
        groupMemberList = membersFlow.asStateFlow(),
        hasMoreGroupMembers = muteAllFlow.asStateFlow()
    )

    /**
     * The adapter registered in init receives the instance held at construction; assigning a new
     * listener to this field later does not change what the SDK calls.
     */
    @Volatile
    internal var groupListener = GroupMemberListener(this)

    @Volatile
    internal var friendshipListener = FriendInfoChangeListener(this)

    /**
     * Paging cursor for the next member-list page; set by MemberInfoCallback after each page
     * (0 = no more).
     */
    internal var nextSeq = 0L
    internal var role = GroupMemberRole.ALL

    /**
     * Runs for every instance, so each store that is created adds its own pair of SDK listeners.
     */
    init {
        V2TIMManager.getInstance().addGroupListener(GroupListenerAdapter(groupListener))
        V2TIMManager.getFriendshipManager().addFriendListener(
            FriendshipListenerAdapter(friendshipListener)
        )
    }

    override fun addGroupMember(userIDList: List<String>, completion: CompletionHandler?) {
        scope.launch {
            // Despite its name, RemoveGroupMembersCoroutine invites the users.
            RemoveGroupMembersCoroutine(this@GroupMemberStoreImpl, userIDList, completion)
        }
    }

    /**
     * Resumes with Unit on any SDK success, ignoring the per-user operation results, and throws
     * ErrorInfo on error. Cancelling the waiting coroutine does not cancel the SDK request; its
     * later resume is dropped.
     */
    internal suspend fun inviteMembers(userIDList: List<String>) = suspendCancellableCoroutine<Unit> { cont ->
        V2TIMManager.getGroupManager().inviteUserToGroup(
            groupID, userIDList,
            object : V2TIMValueCallback<List<V2TIMGroupMemberOperationResult>> {
                override fun onSuccess(result: List<V2TIMGroupMemberOperationResult>?) {
                    cont.resume(Unit)
                }

                override fun onError(code: Int, desc: String) {
                    cont.resumeWithException(ErrorInfo(code, desc))
                }
            }
        )
    }

    override fun deleteGroupMember(userIDList: List<String>, completion: CompletionHandler?) {
        scope.launch {
            RemoveMembersFromStateCoroutine(this@GroupMemberStoreImpl, userIDList, completion)
        }
    }

    /**
     * Same shape as inviteMembers: the per-user results are discarded, and an SDK error surfaces
     * as ErrorInfo to the awaiting helper.
     */
    internal suspend fun kickMembers(userIDList: List<String>) = suspendCancellableCoroutine<Unit> { cont ->
        V2TIMManager.getGroupManager().kickGroupMember(
            groupID, userIDList, "", 0,
            object : V2TIMValueCallback<List<V2TIMGroupMemberOperationResult>> {
                override fun onSuccess(result: List<V2TIMGroupMemberOperationResult>?) {
                    cont.resume(Unit)
                }

                override fun onError(code: Int, desc: String) {
                    cont.resumeWithException(ErrorInfo(code, desc))
                }
            }
        )
    }

    override fun fetchGroupMemberList(role: GroupMemberRole, completion: CompletionHandler?) {
        // Reported before launching, so every call is counted even if the load later fails.
        DataReport.reportAtomicMetrics(AtomicMetrics.GROUP_MEMBER)
        scope.launch {
            GroupMemberLoader(this@GroupMemberStoreImpl, role, completion).load()
        }
    }

    /**
     * Returns one page of members; MemberInfoCallback moves nextSeq to the cursor of the next page.
     */
    internal suspend fun fetchMemberListByRole(role: GroupMemberRole, seq: Long) =
        suspendCancellableCoroutine<List<GroupMember>> { cont ->
            // Member filter flags of the IM SDK
            val filter = when (role) {
                GroupMemberRole.OWNER -> 1
                GroupMemberRole.ADMIN -> 2
                GroupMemberRole.MEMBER -> 4
                GroupMemberRole.ALL -> 0
            }
            // Example: role ADMIN with seq 0 asks the SDK for the first page of admins using
            // filter 2. The when is exhaustive over the enum, so a new role fails to compile until
            // it is mapped.
            V2TIMManager.getGroupManager().getGroupMemberList(
                groupID, filter, seq,
                MemberInfoCallback(this, cont)
            )
        }

    override fun fetchGroupMembersInfo(userIDList: List<String>, completion: MembersInfoCompletionHandler) {
        scope.launch {
            MembersInfoFetcher(this@GroupMemberStoreImpl, userIDList, completion).fetch()
        }
    }

    internal suspend fun fetchMembersInfo(userIDList: List<String>) =
        suspendCancellableCoroutine<List<GroupMember>> { cont ->
            if (userIDList.isEmpty()) {
                // An empty list fails at once, without a round trip to the SDK.
                cont.resumeWithException(ErrorInfo(6017, "userIDList is empty"))
                return@suspendCancellableCoroutine
            }
            V2TIMManager.getGroupManager().getGroupMembersInfo(
                groupID, userIDList,
                object : V2TIMValueCallback<List<V2TIMGroupMemberFullInfo>> {
                    override fun onSuccess(result: List<V2TIMGroupMemberFullInfo>?) {
                        // Members not yet in the list are appended to membersFlow, and ones
                        // already stored are not refreshed there. The caller still gets every
                        // returned member, mapped with role, remark and mute time.
                        result?.let { mergeMembers(it) }
                        val members = result?.map { toGroupMember(it) } ?: emptyList()
                        cont.resume(members)
                    }

                    override fun onError(code: Int, desc: String) {
                        cont.resumeWithException(ErrorInfo(code, desc))
                    }
                }
            )
        }

    override fun fetchMoreGroupMemberList(completion: CompletionHandler?) {
        scope.launch {
            MoreGroupMembersLoader(this@GroupMemberStoreImpl, completion).loadMore()
        }
    }

    override fun setGroupMemberMuteTime(
        userID: String,
        muteSeconds: Long,
        completion: CompletionHandler?
    ) {
        scope.launch {
            MuteMemberLambda(this@GroupMemberStoreImpl, userID, muteSeconds, completion)()
        }
    }

    /**
     * muteSeconds is narrowed with toInt, which keeps only the low 32 bits for values outside the
     * Int range.
     */
    internal suspend fun muteMember(userID: String, muteSeconds: Long) = suspendCancellableCoroutine<Unit> { cont ->
        V2TIMManager.getGroupManager().muteGroupMember(
            groupID, userID, muteSeconds.toInt(),
            object : V2TIMCallback {
                override fun onSuccess() {
                    cont.resume(Unit)
                }

                override fun onError(code: Int, desc: String) {
                    cont.resumeWithException(ErrorInfo(code, desc))
                }
            }
        )
    }

    override fun setGroupMemberRole(
        userID: String,
        role: GroupMemberRole,
        completion: CompletionHandler?
    ) {
        scope.launch {
            SetMemberRoleLambda(this@GroupMemberStoreImpl, userID, role, completion)()
        }
    }

    /**
     * Sends the role's value to the SDK; this function leaves membersFlow unchanged, so the stored
     * member keeps its old role here.
     */
    internal suspend fun setMemberRole(userID: String, role: GroupMemberRole) = suspendCancellableCoroutine<Unit> { cont ->
        V2TIMManager.getGroupManager().setGroupMemberRole(
            groupID, userID, role.value,
            object : V2TIMCallback {
                override fun onSuccess() {
                    cont.resume(Unit)
                }

                override fun onError(code: Int, desc: String) {
                    cont.resumeWithException(ErrorInfo(code, desc))
                }
            }
        )
    }

    override fun setMuteAllMembers(isMuted: Boolean, completion: CompletionHandler?) {
        scope.launch {
            SetMuteAllLambda(this@GroupMemberStoreImpl, isMuted, completion)()
        }
    }

    /**
     * Only calls the SDK; neither flow is touched, since muteAllFlow is bound to
     * hasMoreGroupMembers rather than to a mute state.
     */
    internal suspend fun muteAllMembers(isMuted: Boolean) = suspendCancellableCoroutine<Unit> { cont ->
        V2TIMManager.getGroupManager().muteAllGroupMembers(
            groupID, isMuted,
            object : V2TIMCallback {
                override fun onSuccess() {
                    cont.resume(Unit)
                }

                override fun onError(code: Int, desc: String) {
                    cont.resumeWithException(ErrorInfo(code, desc))
                }
            }
        )
    }

    override fun setSelfGroupNameCard(nameCard: String?, completion: CompletionHandler?) {
        scope.launch {
            // A null name card is sent as an empty string, so setNameCard never receives null from
            // this path.
            SetSelfNameCardLambda(this@GroupMemberStoreImpl, nameCard ?: "", completion)()
        }
    }

    internal suspend fun setNameCard(nameCard: String?) = suspendCancellableCoroutine<Unit> { cont ->
        val info = V2TIMGroupMemberFullInfo().apply {
            // Targets the logged-in user; this code sets only userID and nameCard on the member
            // info it sends.
            userID = V2TIMManager.getInstance().loginUser ?: ""
            this.nameCard = nameCard
        }
        V2TIMManager.getGroupManager().setGroupMemberInfo(
            groupID, info,
            object : V2TIMCallback {
                override fun onSuccess() {
                    cont.resume(Unit)
                }

                override fun onError(code: Int, desc: String) {
                    cont.resumeWithException(ErrorInfo(code, desc))
                }
            }
        )
    }

    /**
     * Appends only members whose userID is not already stored; existing entries keep their old
     * data. Example: current [a, b] and list [b, c] gives [a, b, c]. Duplicates inside list are
     * checked only against current, so [c, c] adds c twice. Returning current unchanged leaves the
     * flow value equal, so collectors see no emission.
     */
    internal fun mergeMembers(list: List<V2TIMGroupMemberInfo>) {
        membersFlow.update { current ->
            val existIds = current.map { it.userID }.toSet()
            val newMembers = list.filter { it.userID !in existIds }
                .map { m -> toGroupMember(m) }
            if (newMembers.isEmpty()) current else current + newMembers
        }
    }

    /**
     * Base info fills only identity and display fields. Role, friend remark and mute end time are
     * read only when the SDK supplied full member info; otherwise GroupMember's own defaults stay.
     */
    internal fun toGroupMember(info: V2TIMGroupMemberInfo): GroupMember {
        val member = GroupMember(
            userID = info.userID,
            nickname = info.nickName,
            nameCard = info.nameCard,
            avatarURL = info.faceUrl
        )
        if (info is V2TIMGroupMemberFullInfo) {
            member.role = GroupMemberRole.parse(info.role)
            member.remark = info.friendRemark
            member.muteUntil = info.muteUntil
        }
        return member
    }
}
