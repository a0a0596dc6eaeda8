/*
 * Holds the contact state (friends, blacklist, friend applications and their unread count) in
 * MutableStateFlows, which ContactState exposes read-only. Public calls wrap the IM SDK friendship
 * and message callbacks, mostly as suspend functions launched on a main-thread scope, and write
 * the flows only after the SDK succeeds; an ErrorInfo goes to the handler instead. The friendship
 * and conversation listeners registered at construction patch the same flows as changes arrive.
 * Changes to and reads of the application list trigger a full refetch rather than a local patch.
 */
package io.trtc.tuikit.atomicxcore.impl.contact

import com.tencent.imsdk.common.IMLog
import com.tencent.imsdk.v2.V2TIMCallback
import com.tencent.imsdk.v2.V2TIMFriendAddApplication
import com.tencent.imsdk.v2.V2TIMFriendApplication
import com.tencent.imsdk.v2.V2TIMFriendApplicationResult
import com.tencent.imsdk.v2.V2TIMFriendCheckResult
import com.tencent.imsdk.v2.V2TIMFriendInfo
import com.tencent.imsdk.v2.V2TIMFriendInfoResult
import com.tencent.imsdk.v2.V2TIMFriendOperationResult
import com.tencent.imsdk.v2.V2TIMFriendshipListener
import com.tencent.imsdk.v2.V2TIMManager
import com.tencent.imsdk.v2.V2TIMValueCallback
import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import io.trtc.tuikit.atomicxcore.api.contact.ContactInfo
import io.trtc.tuikit.atomicxcore.api.contact.ContactOnlineStatus
import io.trtc.tuikit.atomicxcore.api.contact.ContactState
import io.trtc.tuikit.atomicxcore.api.contact.ContactStore
import io.trtc.tuikit.atomicxcore.api.contact.FriendApplicationInfo
import io.trtc.tuikit.atomicxcore.api.contact.FriendApplicationType
import io.trtc.tuikit.atomicxcore.api.contact.UserInfoCompletionHandler
import io.trtc.tuikit.atomicxcore.api.conversation.ReceiveMessageOpt
import io.trtc.tuikit.atomicxcore.impl.common.AtomicMetrics
import io.trtc.tuikit.atomicxcore.impl.common.DataReport
import io.trtc.tuikit.atomicxcore.impl.common.ErrorInfo
import io.trtc.tuikit.atomicxcore.impl.common.FriendshipListenerAdapter
import io.trtc.tuikit.atomicxcore.impl.common.WeakConversationListener
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Each instance registers its own listeners with the SDK managers in init, so every instance gets
 * the callbacks and updates its own flows.
 */
class ContactStoreImpl : ContactStore() {
    /**
     * Uses the Main dispatcher, so code after a resumed SDK callback, including the flow updates
     * in the launched blocks, runs on the main thread.
     */
    internal val scope = CoroutineScope(Dispatchers.Main)
    /**
     * Internal so the listener classes and callbacks in this package can write the flows directly.
     */
    internal val contacts = MutableStateFlow<List<ContactInfo>>(emptyList())
    internal val blacklist = MutableStateFlow<List<ContactInfo>>(emptyList())
    internal val friendApplications = MutableStateFlow<List<FriendApplicationInfo>>(emptyList())
    /**
     * Replaced with the SDK's unread count on each application fetch, and set to 0 only after
     * setFriendApplicationRead succeeds.
     */
    internal val friendApplicationUnreadCount = MutableStateFlow(0)
    /**
     * Built once from read-only views of the flows, so contactState always returns the same object
     * and its collectors see every later write.
     */
    private val _state = ContactState(
        friendList = contacts.asStateFlow(),
        blackList = blacklist.asStateFlow(),
        friendApplicationList = friendApplications.asStateFlow(),
        friendApplicationUnreadCount = friendApplicationUnreadCount.asStateFlow(),
    )

    override val contactState: ContactState
        get() = _state

    @Volatile
    private var friendListener = ContactFriendshipListener(this)

    @Volatile
    private var conversationListener = ConversationSyncListener(this)

    /**
     * Applies SDK friendship events to the store's flows. Friend and blacklist events are patched
     * locally by userID. Application deletions are filtered by applicationID, while application
     * additions and reads cause a full refetch.
     */
    private class ContactFriendshipListener(
        private val store: ContactStoreImpl,
    ) : V2TIMFriendshipListener() {
        override fun onFriendListAdded(friends: List<V2TIMFriendInfo>) {
            // Appending and then calling distinctBy keeps the first occurrence, so an
            // already-listed friend keeps its current entry and the incoming data for it is
            // dropped. Example: current [A(old)] and added [A(new), B] give [A(old), B].
            store.contacts.update { currentContacts ->
                (currentContacts + friends.map { toContactInfo(it) }).distinctBy { it.userID }
            }
        }

        override fun onFriendApplicationListAdded(applicationList: List<V2TIMFriendApplication>) {
            // The reported entries are not converted here. The whole list and the unread count are
            // reloaded with no handler.
            store.fetchFriendApplicationList(null)
        }

        override fun onFriendApplicationListDeleted(userIDList: List<String>) {
            // Empty input returns before the flow is touched.
            if (userIDList.isEmpty()) return
            // toFriendApplicationInfoList fills applicationID with the applicant's userID, so the
            // deleted user IDs match applications directly.
            val userIDSet = userIDList.toSet()
            store.friendApplications.update { currentApplications ->
                currentApplications.filter { it.applicationID !in userIDSet }
            }
        }

        override fun onFriendListDeleted(userIDList: List<String>) {
            if (userIDList.isEmpty()) return
            store.contacts.update { currentContacts ->
                currentContacts.filter { it.userID !in userIDList }
            }
        }

        override fun onBlackListAdd(infoList: List<V2TIMFriendInfo>) {
            // Null or empty userIDs are dropped. If none remain, neither list changes.
            val addedUserIDs = infoList.mapNotNull { it.userID?.takeIf(String::isNotEmpty) }.toSet()
            if (addedUserIDs.isEmpty()) return

            val addedBlacklistItems = infoList.map { toContactInfo(it) }
            // New users are appended, and the existing blacklist entry wins on a duplicate userID.
            // The same users are then removed from the friend list, so blocked users leave the
            // contacts.
            store.blacklist.update { currentBlacklist ->
                (currentBlacklist + addedBlacklistItems).distinctBy { it.userID }
            }
            store.contacts.update { currentContacts ->
                currentContacts.filter { it.userID !in addedUserIDs }
            }
        }

        override fun onBlackListDeleted(userIDList: List<String>) {
            if (userIDList.isEmpty()) return
            val deletedUserIDSet = userIDList.toSet()

            store.blacklist.update { currentBlacklist ->
                currentBlacklist.filter { it.userID !in deletedUserIDSet }
            }

            // Users that are still mutual friends go back into the contact list
            store.scope.launch {
                // Turns the callback-based getFriendsInfo into a suspend call. Any failure,
                // including the ErrorInfo from onError, is caught here.
                val restoredContacts = runCatching {
                    suspendCancellableCoroutine<List<V2TIMFriendInfoResult>> { continuation ->
                        V2TIMManager.getFriendshipManager().getFriendsInfo(
                            userIDList,
                            object : V2TIMValueCallback<List<V2TIMFriendInfoResult>> {
                                override fun onSuccess(results: List<V2TIMFriendInfoResult>?) {
                                    // A null result counts as an empty list.
                                    continuation.resume(results.orEmpty())
                                }

                                override fun onError(code: Int, desc: String?) {
                                    continuation.resumeWithException(
                                        ErrorInfo(code, desc ?: "Failed to get friend info")
                                    )
                                }
                            }
                        )
                    }
                }.getOrElse { error ->
                    IMLog.e(
                        "ContactStoreImpl",
                        "onBlackListDeleted getFriendsInfo failed: ${error.message}"
                    )
                    // Falling back to an empty list means nobody is restored. The users are still
                    // removed from the blacklist.
                    emptyList()
                }
                    .mapNotNull { result ->
                        val friendInfo = result.friendInfo
                        // Only a both-way relation restores a user. One-way friends and
                        // non-friends stay out of the contacts, and a result with a null
                        // friendInfo is skipped.
                        if (result.relation == V2TIMFriendCheckResult.V2TIM_FRIEND_RELATION_TYPE_BOTH_WAY) {
                            friendInfo?.let { toContactInfo(it) }
                        } else {
                            null
                        }
                    }

                if (restoredContacts.isNotEmpty()) {
                    // On a duplicate userID the existing contact entry wins over the restored one.
                    store.contacts.update { currentContacts ->
                        (currentContacts + restoredContacts).distinctBy { it.userID }
                    }
                }
            }
        }

        override fun onFriendApplicationListRead() {
            // Reading the applications changes the unread count, so the list and the count are
            // fetched again.
            store.fetchFriendApplicationList(null)
        }

        override fun onFriendInfoChanged(infoList: List<V2TIMFriendInfo>) {
            // Each contact is matched to the first changed info with the same userID. For each
            // field, a null new value keeps the old one, so this event cannot clear a field to
            // null. Example: a null nickName with a new faceUrl keeps the nickname and replaces
            // avatarURL. Contacts with no match stay the same object.
            store.contacts.update { currentContacts ->
                currentContacts.map { contact ->
                    val changed =
                        infoList.firstOrNull { it.userID == contact.userID } ?: return@map contact
                    contact.copy(
                        nickname = changed.userProfile?.nickName ?: contact.nickname,
                        avatarURL = changed.userProfile?.faceUrl ?: contact.avatarURL,
                        signature = changed.userProfile?.selfSignature ?: contact.signature,
                        remark = changed.friendRemark ?: contact.remark,
                    )
                }
            }

            // Only update blacklist if the item already exists there
            store.blacklist.update { currentBlacklist ->
                currentBlacklist.map { contact ->
                    val changed =
                        infoList.firstOrNull { it.userID == contact.userID } ?: return@map contact
                    contact.copy(
                        nickname = changed.userProfile?.nickName ?: contact.nickname,
                        avatarURL = changed.userProfile?.faceUrl ?: contact.avatarURL,
                        signature = changed.userProfile?.selfSignature ?: contact.signature,
                        remark = changed.friendRemark ?: contact.remark,
                    )
                }
            }
        }

    }

    /**
     * Runs after the property initializers above, so both listener fields are already set when
     * they are wrapped and registered.
     */
    init {
        V2TIMManager.getFriendshipManager().addFriendListener(FriendshipListenerAdapter(friendListener))
        V2TIMManager.getConversationManager()
            .addConversationListener(WeakConversationListener(conversationListener))
    }

    /**
     * The fetched list replaces the contact list completely, so any entries added by listeners
     * since the last fetch are overwritten. Each friend also gets isFriend, isInBlacklist and its
     * receive option (RefreshContactsLambda).
     */
    override fun fetchFriendList(handler: CompletionHandler?) {
        // A metric is reported on each call, before the refresh starts.
        DataReport.reportAtomicMetrics(AtomicMetrics.CONTACT)
        scope.launch { RefreshContactsScopeLambda(handler, this@ContactStoreImpl)() }
    }

    override fun deleteFriend(userID: String, handler: CompletionHandler?) {
        // Also tells the message lists that the conversation with the user is gone.
        scope.launch { DeleteFriendLambda(this@ContactStoreImpl, userID, handler)() }
    }

    override fun setUserRemark(userID: String, remark: String, handler: CompletionHandler?) {
        scope.launch {
            try {
                // The remark changes on the SDK first. The local lists change only if that call
                // returns, and matching entries in both the friend list and the blacklist get the
                // new remark.
                setUserRemarkSuspend(userID, remark)
                contacts.update { it.map { contact ->
                    if (contact.userID == userID) {
                        contact.copy(remark = remark)
                    } else {
                        contact
                    }
                } }
                blacklist.update { it.map { contact ->
                    if (contact.userID == userID) {
                        contact.copy(remark = remark)
                    } else {
                        contact
                    }
                } }
                handler?.onSuccess()
            } catch (e: ErrorInfo) {
                // Only ErrorInfo is caught here and sent to the handler.
                handler?.onFailure(e.code, e.message)
            }
        }
    }

    override fun fetchFriendApplicationList(handler: CompletionHandler?) {
        // Called directly with an SDK callback, not through the coroutine scope. On success both
        // the application list and the unread count are replaced.
        V2TIMManager.getFriendshipManager().getFriendApplicationList(object : V2TIMValueCallback<V2TIMFriendApplicationResult> {
            override fun onSuccess(result: V2TIMFriendApplicationResult?) {
                // A null result or null list yields an empty list and a count of 0.
                val list = toFriendApplicationInfoList(result?.friendApplicationList.orEmpty())
                friendApplications.value = list
                friendApplicationUnreadCount.value = result?.unreadCount ?: 0
                handler?.onSuccess()
            }

            override fun onError(code: Int, desc: String?) {
                // A null description becomes an empty string.
                handler?.onFailure(code, desc.orEmpty())
            }
        })
    }

    override fun clearFriendApplicationUnreadCount(handler: CompletionHandler?) {
        V2TIMManager.getFriendshipManager().setFriendApplicationRead(object : V2TIMCallback {
            override fun onSuccess() {
                // The count is cleared only after the SDK confirms. The application list itself is
                // not changed.
                friendApplicationUnreadCount.value = 0
                handler?.onSuccess()
            }

            override fun onError(code: Int, desc: String?) {
                handler?.onFailure(code, desc.orEmpty())
            }
        })
    }

    override fun acceptFriendApplication(info: FriendApplicationInfo, handler: CompletionHandler?) {
        // Accepts with the agree-and-add option. AcceptFriendApplicationCallback removes the
        // application locally when the SDK reports success.
        V2TIMManager.getFriendshipManager()
            .acceptFriendApplication(info.application, V2TIMFriendApplication.V2TIM_FRIEND_ACCEPT_AGREE_AND_ADD,
                AcceptFriendApplicationCallback(this, handler, info))
    }

    override fun refuseFriendApplication(
        info: FriendApplicationInfo,
        handler: CompletionHandler?,
    ) {
        V2TIMManager.getFriendshipManager()
            .refuseFriendApplication(info.application, object : V2TIMValueCallback<V2TIMFriendOperationResult> {
                override fun onSuccess(result: V2TIMFriendOperationResult?) {
                    // Same local removal as on accept: all applications with this applicationID
                    // are dropped, and the unread count is left as it is.
                    friendApplications.value =
                        friendApplications.value.filterNot { it.applicationID == info.applicationID }
                    handler?.onSuccess()
                }

                override fun onError(code: Int, desc: String?) {
                    handler?.onFailure(code, desc ?: "Refuse friend application failed")
                }
            })
    }

    override fun addFriend(
        userID: String,
        remark: String?,
        wording: String?,
        handler: CompletionHandler?,
    ) {
        // The request uses the both-way friend type and the add source "Android". A null remark or
        // wording is passed on as null.
        val request = V2TIMFriendAddApplication(userID).apply {
            this.addWording = wording
            this.addSource = "Android"
            this. friendRemark = remark
            this.addType = V2TIMFriendInfo.V2TIM_FRIEND_TYPE_BOTH
        }
        // A refusal for the user (a non-zero result code) is reported as a failure.
        V2TIMManager.getFriendshipManager().addFriend(request, AddFriendCallback(handler))
    }

    override fun fetchBlackList(handler: CompletionHandler?) {
        scope.launch {
            try {
                val blackListResult = fetchBlackListSuspend()
                // The blacklist is replaced wholesale by the fetched map's values, in the map's
                // iteration order.
                blacklist.value = blackListResult.values.toList()
                handler?.onSuccess()
            } catch (e: ErrorInfo) {
                handler?.onFailure(e.code, e.message)
            }
        }
    }

    override fun addToBlacklist(userID: String, handler: CompletionHandler?) {
        scope.launch {
            try {
                // The lists are not changed here. onBlackListAdd and onBlackListDeleted update
                // them when the SDK reports the change.
                addToBlacklistSuspend(userID)
                handler?.onSuccess()
            } catch (e: ErrorInfo) {
                handler?.onFailure(e.code, e.message)
            }
        }
    }

    override fun removeFromBlacklist(userID: String, handler: CompletionHandler?) {
        scope.launch {
            try {
                // On success, the lists change only through onBlackListDeleted, which removes the
                // user from the blacklist and may put them back in the contacts.
                removeFromBlacklistSuspend(userID)
                handler?.onSuccess()
            } catch (e: ErrorInfo) {
                handler?.onFailure(e.code, e.message)
            }
        }
    }

    override fun setReceiveMessageOpt(
        userID: String,
        opt: ReceiveMessageOpt,
        handler: CompletionHandler?,
    ) {
        scope.launch {
            try {
                // Sets the one-to-one receive option through the message manager. Afterwards only
                // the friend list is updated here; blacklist entries keep their old option.
                setReceiveMessageOptSuspend(userID, opt)
                contacts.update { contacts ->
                    contacts.map {
                        if (it.userID == userID) {
                            it.copy(receiveMessageOpt = opt)
                        } else {
                            it
                        }
                    }
                }
                handler?.onSuccess()
            } catch (e: ErrorInfo) {
                handler?.onFailure(e.code, e.message)
            }
        }
    }

    /** Profile, remark, friendship, blacklist and receive option of each user (ContactLoadLambda). */
    override fun fetchUserInfo(userIDList: List<String>, completion: UserInfoCompletionHandler) {
        scope.launch { contactLoad(completion, userIDList) }
    }

    internal suspend fun getFriendsInfo(userIDList: List<String>) = GetFriendsInfoLambda(this, userIDList)()

    /** The blacklist keyed by userID. */
    internal suspend fun fetchContactList() = FetchContactListLambda(this)()

    // The friend operations below fail on the SDK's error or on a non-zero result code for the
    // user (FriendOperationCallback).
    private suspend fun addToBlacklistSuspend(userID: String) {
        // The coroutine stays suspended until FriendOperationCallback resumes the continuation,
        // which may happen only once per continuation.
        suspendCancellableCoroutine<Unit> { continuation ->
            V2TIMManager.getFriendshipManager().addToBlackList(listOf(userID), FriendOperationCallback(continuation))
        }
    }

    internal suspend fun deleteFriendSuspend(userID: String) {
        // Deletes with the both-way friend type for this single user.
        suspendCancellableCoroutine<Unit> { continuation ->
            V2TIMManager.getFriendshipManager().deleteFromFriendList(
                listOf(userID),
                V2TIMFriendInfo.V2TIM_FRIEND_TYPE_BOTH,
                FriendOperationCallback(continuation)
            )
        }
    }

    /** Error 6015 is retried (BlacklistFetchCallback); each entry is marked isInBlacklist. */
    internal suspend fun fetchBlackListSuspend(): Map<String, ContactInfo> =
        suspendCancellableCoroutine { continuation ->
            V2TIMManager.getFriendshipManager().getBlackList(BlacklistFetchCallback(continuation, this, Ref.IntRef()))
        }

    internal suspend fun removeFromBlacklistSuspend(userID: String) {
        suspendCancellableCoroutine<Unit> { continuation ->
            V2TIMManager.getFriendshipManager().deleteFromBlackList(listOf(userID), FriendOperationCallback(continuation))
        }
    }

    internal suspend fun setUserRemarkSuspend(userID: String, remark: String) {
        suspendCancellableCoroutine<Unit> { continuation ->
            val info = V2TIMFriendInfo()
            info.userID = userID
            info.friendRemark = remark
            V2TIMManager.getFriendshipManager().setFriendInfo(info, object : V2TIMCallback {
                override fun onSuccess() {
                    continuation.resume(Unit)
                }

                override fun onError(code: Int, desc: String?) {
                    // A null description gives an ErrorInfo with an empty message. setUserRemark
                    // catches this and forwards it.
                    continuation.resumeWithException(ErrorInfo(code, desc.orEmpty()))
                }
            })
        }
    }

    internal suspend fun setReceiveMessageOptSuspend(userID: String, opt: ReceiveMessageOpt) {
        // Applies opt.value to this single user through the C2C receive option call.
        suspendCancellableCoroutine<Unit> { continuation ->
            V2TIMManager.getMessageManager().setC2CReceiveMessageOpt(
                listOf(userID),
                opt.value,
                object : V2TIMCallback {
                    override fun onSuccess() {
                        continuation.resume(Unit)
                    }

                    override fun onError(code: Int, desc: String?) {
                        continuation.resumeWithException(ErrorInfo(code, desc.orEmpty()))
                    }
                }
            )
        }
    }

    companion object {
        private const val ZERO = 0
        /**
         * A null userID becomes an empty string. Nickname, avatar and signature come from the user
         * profile, and remark comes from the friend remark. The two unnamed arguments are null,
         * receiveMessageOpt defaults to RECEIVE and onlineStatus to UNKNOWN until other code sets
         * them.
         */
        fun toContactInfo(info: V2TIMFriendInfo): ContactInfo {
            val userProfile = info.userProfile
            return ContactInfo(
                userID = info.userID.orEmpty(),
                avatarURL = userProfile.faceUrl,
                nickname = userProfile.nickName,
                remark = info.friendRemark,
                signature = userProfile.selfSignature,
                null,
                null,
                receiveMessageOpt = ReceiveMessageOpt.RECEIVE,
                onlineStatus = ContactOnlineStatus.UNKNOWN,
            )
        }

        fun toFriendApplicationInfoList(list: List<V2TIMFriendApplication>): List<FriendApplicationInfo> {
            // Keeps only applications whose type equals 1. applicationID is the applicant's
            // userID, or empty if it is null. The title falls back to the userID when the nickname
            // is null or empty.
            return list.filter { it.type == 1 }
                .map {
                    FriendApplicationInfo(
                        application = it,
                        applicationID = it.userID.orEmpty(),
                        avatarURL = it.faceUrl,
                        title = if (it.nickname.isNullOrEmpty()) it.userID else it.nickname,
                        source = it.addSource,
                        type = FriendApplicationType.parse(it.type),
                        addWording = it.addWording
                    )
                }
        }
    }
}
