/*
 * Rebuilds the whole contact list. It loads the friend list first, then fetches the blacklist map
 * and receive options concurrently in the caller's scope. It merges all three into ContactInfo
 * objects and replaces repository.contacts before calling onSuccess. No errors are caught here;
 * RefreshContactsScopeLambda catches ErrorInfo.
 */
package io.trtc.tuikit.atomicxcore.impl.contact

import com.tencent.imsdk.v2.V2TIMFriendInfo
import com.tencent.imsdk.v2.V2TIMManager
import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import io.trtc.tuikit.atomicxcore.api.contact.ContactInfo
import io.trtc.tuikit.atomicxcore.api.conversation.ReceiveMessageOpt
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.suspendCancellableCoroutine

internal class RefreshContactsLambda(
    private val repository: ContactStoreImpl,
    private val handler: CompletionHandler?
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        // This call must finish first, because the receive-option lookup needs its user IDs.
        val friendInfoList: List<V2TIMFriendInfo> = suspendCancellableCoroutine { continuation ->
            V2TIMManager.getFriendshipManager().getFriendList(FriendListCallback(continuation))
        }

        val userIDList = friendInfoList.map { it.userID }

        // Blacklist and receive options are loaded in parallel.
        val idMapAsyncTask = scope.safeAsync(emptyMap<String, ContactInfo>()) {
            FetchFriendIdsLambda(repository).invoke()
        }

        val receiveOptAsyncTask = scope.safeAsync(emptyMap<String, ReceiveMessageOpt?>()) {
            GetReceiveOptLambda(repository, userIDList).invoke()
        }
        val idMap = idMapAsyncTask.await()
        val receiveOptMap = receiveOptAsyncTask.await()
        val newContacts = friendInfoList.map { friendInfo ->
            val contactInfo = ContactStoreImpl.toContactInfo(friendInfo).apply {
                isFriend = true
                // For example, a user missing from receiveOptMap, or mapped to null, gets RECEIVE.
                receiveMessageOpt = receiveOptMap[userID] ?: ReceiveMessageOpt.RECEIVE
                // This is true only if the user's ID is a key in the map from
                // FetchFriendIdsLambda.
                isInBlacklist = idMap.containsKey(userID)
            }
            contactInfo
        }
        // The cached list is replaced as a whole, so any contact missing from the fetched friend
        // list drops out.
        repository.contacts.value = newContacts

        handler?.onSuccess()
    }
}
