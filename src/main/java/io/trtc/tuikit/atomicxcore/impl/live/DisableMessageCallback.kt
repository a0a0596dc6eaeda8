/*
 * Completes an admin request to block or allow one user's messages. On success it makes the
 * store's banned-user list match the requested state and then calls the handler. On failure it
 * passes on the error code, or -1 when absent, and the message, or an empty string.
 */
package io.trtc.tuikit.atomicxcore.impl.live

import com.tencent.cloud.tuikit.engine.common.TUICommonDefine
import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine
import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import io.trtc.tuikit.atomicxcore.api.live.LiveUserInfo
import kotlinx.coroutines.flow.update

internal class DisableMessageCallback(
    private val store: LiveAudienceStoreImpl,
    private val userId: String?,
    private val handler: CompletionHandler?,
    private val disable: Boolean,
) : TUIRoomDefine.ActionCallback {

    override fun onError(error: TUICommonDefine.Error?, errorMessage: String?) {
        store.logger.error("Response: disableSendingMessageByAdmin failed code=${error?.value}, message=$errorMessage")
        handler?.onFailure(error?.value ?: -1, errorMessage ?: "")
    }

    override fun onSuccess() {
        store.logger.info("Response: disableSendingMessageByAdmin success")

        // With a null userId the list is left untouched, but success is still reported.
        userId?.let { uid ->
            if (disable) {
                val current = store.bannedUserList.value
                // A user already listed is not added again, so repeated bans keep a single entry.
                if (current.none { it.userID == uid }) {
                    val updated = current.toMutableList().apply {
                        add(LiveUserInfo(userID = uid))
                    }
                    store.bannedUserList.update { updated }
                }
            } else {
                // Unbanning a user who is not listed leaves the list unchanged.
                store.bannedUserList.update { current ->
                    current.filter { it.userID != uid }.toMutableList()
                }
            }
        }

        handler?.onSuccess()
    }
}
