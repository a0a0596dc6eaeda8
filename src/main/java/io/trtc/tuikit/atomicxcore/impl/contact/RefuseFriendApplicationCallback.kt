/*
 * Handles the SDK's reply to refusing a friend application. On success it removes that
 * application, matched by applicationID, from the store's friendApplications state, then notifies
 * the handler. On error it only notifies the handler.
 */
package io.trtc.tuikit.atomicxcore.impl.contact

import com.tencent.imsdk.v2.V2TIMFriendOperationResult
import com.tencent.imsdk.v2.V2TIMValueCallback
import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import io.trtc.tuikit.atomicxcore.api.contact.FriendApplicationInfo

internal class RefuseFriendApplicationCallback(
    private val store: ContactStoreImpl,
    private val handler: CompletionHandler?,
    private val applicationInfo: FriendApplicationInfo,
) : V2TIMValueCallback<V2TIMFriendOperationResult> {

    override fun onSuccess(result: V2TIMFriendOperationResult?) {
        store.friendApplications.value = store.friendApplications.value.filter {
            it.applicationID != applicationInfo.applicationID
        }
        handler?.onSuccess()
    }

    override fun onError(code: Int, desc: String?) {
        // A null description falls back to a fixed message, so onFailure always receives text.
        handler?.onFailure(code, desc ?: "Refuse friend application failed")
    }
}
