/*
 * Declares the contact operations a caller can run and exposes the shared contact data as flows
 * through contactState. Every method except fetchUserInfo takes an optional completion handler
 * that defaults to null. create() returns a new ContactStoreImpl.
 */
package io.trtc.tuikit.atomicxcore.api.contact

import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import io.trtc.tuikit.atomicxcore.api.conversation.ReceiveMessageOpt
import io.trtc.tuikit.atomicxcore.impl.contact.ContactStoreImpl

abstract class ContactStore {
    abstract val contactState: ContactState

    /**
     * Here the completion is required, because it is the only path by which the looked-up users
     * come back as ContactInfo.
     */
    abstract fun fetchUserInfo(userIDList: List<String>, completion: UserInfoCompletionHandler)
    abstract fun fetchFriendList(completion: CompletionHandler? = null)
    abstract fun fetchBlackList(completion: CompletionHandler? = null)
    abstract fun fetchFriendApplicationList(completion: CompletionHandler? = null)
    abstract fun clearFriendApplicationUnreadCount(completion: CompletionHandler? = null)

    /**
     * Both remark and addWording may be null.
     */
    abstract fun addFriend(userID: String, remark: String?, addWording: String?, completion: CompletionHandler? = null)
    abstract fun deleteFriend(userID: String, completion: CompletionHandler? = null)
    abstract fun addToBlacklist(userID: String, completion: CompletionHandler? = null)
    abstract fun removeFromBlacklist(userID: String, completion: CompletionHandler? = null)

    abstract fun acceptFriendApplication(info: FriendApplicationInfo, completion: CompletionHandler? = null)
    abstract fun refuseFriendApplication(info: FriendApplicationInfo, completion: CompletionHandler? = null)

    abstract fun setUserRemark(userID: String, remark: String, completion: CompletionHandler? = null)
    abstract fun setReceiveMessageOpt(userID: String, opt: ReceiveMessageOpt, completion: CompletionHandler? = null)

    companion object {
        // @JvmStatic lets Java code call ContactStore.create() directly, without going through
        // Companion, and each call builds a separate instance.
        @JvmStatic
        fun create(): ContactStore = ContactStoreImpl()
    }
}
