/*
 * Turns the engine's final answer to a seat application into store state, guest listener events
 * and a call on the caller's completion handler. Accepted, cancelled, timed-out and rejected
 * requests clear manager.seatApplyRequest and report onSuccess to the handler. Only an engine
 * error reaches onFailure.
 */
package io.trtc.tuikit.atomicxcore.impl.live

import com.tencent.cloud.tuikit.engine.common.TUICommonDefine
import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine
import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import io.trtc.tuikit.atomicxcore.api.live.LiveUserInfo
import io.trtc.tuikit.atomicxcore.api.live.NoResponseReason

internal class ApplyForSeatCallback(
    private val manager: CoGuestStoreImpl,
    private val handler: CompletionHandler?
) : TUIRoomDefine.RequestCallback {
    override fun onAccepted(requestID: String, userID: String) {
        manager.seatApplyRequest = null
        manager.logger.info("Listener: onGuestApplicationResponded with accepted=true,requestId=$requestID,userID=$userID")
        // Listeners are told of the acceptance before the handler completes, and by then
        // seatApplyRequest is already cleared.
        manager.guestListeners.notify { onGuestApplicationResponded(true, LiveUserInfo(userID)) }
        handler?.onSuccess()
    }

    /**
     * Cancellation fires no guest listener event, and the handler still gets onSuccess.
     */
    override fun onCancelled(requestID: String, userID: String) {
        manager.seatApplyRequest = null
        manager.logger.info("Response: applyForSeat onCancelled with requestId=$requestID,userID=$userID")
        handler?.onSuccess()
    }

    override fun onTimeout(requestID: String, userID: String) {
        manager.seatApplyRequest = null
        manager.logger.info("Listener: onTimeout-onGuestApplicationNoResponse with requestId=$requestID,userID=$userID")
        // A timeout counts as no response, so listeners get onGuestApplicationNoResponse instead
        // of onGuestApplicationResponded.
        manager.guestListeners.notify {
            onGuestApplicationNoResponse(NoResponseReason.TIMEOUT)
        }
        handler?.onSuccess()
    }

    override fun onRejected(requestID: String, userID: String, message: String) {
        manager.seatApplyRequest = null
        manager.logger.info("Listener: onGuestApplicationResponded with accepted=false,requestId=$requestID,userID=$userID")
        manager.guestListeners.notify {
            onGuestApplicationResponded(false, LiveUserInfo(userID))
        }
        handler?.onSuccess()
    }

    /**
     * Unlike the other outcomes, an error leaves seatApplyRequest as it is. Both IDs may be null
     * here, and the engine's error code is passed to onFailure as its integer value.
     */
    override fun onError(requestID: String?, userID: String?, error: TUICommonDefine.Error, message: String) {
        manager.logger.info("Response: applyForSeat onError with  requestId=$requestID,code=${error.value}, message=$message")
        handler?.onFailure(error.value, message)
    }
}
