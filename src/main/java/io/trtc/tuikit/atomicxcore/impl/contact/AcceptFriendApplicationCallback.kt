/*
 * Finishes an accept-friend-application request. On success it drops the accepted application from
 * the store's application list and then tells the caller. On failure it passes the SDK error
 * through.
 */
package io.trtc.tuikit.atomicxcore.impl.contact

import com.tencent.imsdk.v2.V2TIMFriendOperationResult
import com.tencent.imsdk.v2.V2TIMValueCallback
import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import io.trtc.tuikit.atomicxcore.api.contact.FriendApplicationInfo

internal class AcceptFriendApplicationCallback(
    private val store: ContactStoreImpl,
    private val handler: CompletionHandler?,
    private val info: FriendApplicationInfo,
) : V2TIMValueCallback<V2TIMFriendOperationResult> {
    override fun onSuccess(result: V2TIMFriendOperationResult?) {
        // Matches on applicationID, so every entry with that ID is removed. The unread count is
        // left as it is.
        store.friendApplications.value =
            store.friendApplications.value.filterNot { it.applicationID == info.applicationID }
        handler?.onSuccess()
    }

    override fun onError(code: Int, desc: String?) {
        // A null description is replaced with a fixed fallback message.
        handler?.onFailure(code, desc ?: "Accept friend application failed")
    }
}
