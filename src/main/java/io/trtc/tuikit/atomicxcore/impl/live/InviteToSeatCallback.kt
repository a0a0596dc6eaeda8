/*
 * Turns each outcome of a host's seat invitation into CoGuestStoreImpl bookkeeping and
 * host-listener events. Accepted, rejected, cancelled and timed-out outcomes all remove the user's
 * invitation and then report success to the handler, because the request itself completed. Only
 * onError reports failure.
 */
package io.trtc.tuikit.atomicxcore.impl.live

import com.tencent.cloud.tuikit.engine.common.TUICommonDefine
import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine
import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import io.trtc.tuikit.atomicxcore.api.live.LiveUserInfo
import io.trtc.tuikit.atomicxcore.api.live.NoResponseReason

internal class InviteToSeatCallback(
    private val manager: CoGuestStoreImpl,
    private val handler: CompletionHandler?
) : TUIRoomDefine.RequestCallback {
    /**
     * The invitation is removed before the host listeners run.
     */
    override fun onAccepted(requestID: String, userID: String) {
        manager.removeInvitation(userID)

        manager.logger.info("Listener: onHostInvitationResponded with accepted=true, userID=$userID")
        manager.hostListeners.notify { onHostInvitationResponded(true, LiveUserInfo(userID)) }

        handler?.onSuccess()
    }

    override fun onRejected(requestID: String, userID: String, message: String) {
        manager.removeInvitation(userID)
        manager.logger.info("Listener: onHostInvitationResponded with accepted=false, userID=$userID")
        manager.hostListeners.notify { onHostInvitationResponded(false, LiveUserInfo(userID)) }
        handler?.onSuccess()
    }

    /**
     * Cancellation notifies no host listener; it only clears the invitation and logs.
     */
    override fun onCancelled(requestID: String, userID: String) {
        manager.removeInvitation(userID)
        manager.logger.info("Response: inviteToSeat onCancelled with userID=$userID")
        handler?.onSuccess()
    }

    override fun onTimeout(requestID: String, userID: String) {
        manager.removeInvitation(userID)
        manager.logger.info("Listener: onHostInvitationNoResponse with userID=$userID, reason=TIMEOUT")
        manager.hostListeners.notify {
            onHostInvitationNoResponse(LiveUserInfo(userID), NoResponseReason.TIMEOUT)
        }
        handler?.onSuccess()
    }

    /**
     * Request and user IDs may be null here and no invitation is removed; the engine error code
     * and message go straight to the handler.
     */
    override fun onError(requestID: String?, userID: String?, error: TUICommonDefine.Error, message: String) {
        manager.logger.info("Response: inviteToSeat onError with code=${error.value}, message=$message")
        handler?.onFailure(error.value, message)
    }
}
