/*
 * Completes a take-seat request for the caller and logs each outcome. Accepted, rejected,
 * cancelled and timed-out answers all complete the optional handler through onSuccess. Only
 * onError calls onFailure, passing the error's numeric value and message.
 */
package io.trtc.tuikit.atomicxcore.impl.live

import com.tencent.cloud.tuikit.engine.common.TUICommonDefine
import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine
import io.trtc.tuikit.atomicxcore.api.CompletionHandler

internal class TakeSeatCallback(
    private val store: LiveSeatStoreImpl,
    private val handler: CompletionHandler?
) : TUIRoomDefine.RequestCallback {

    override fun onAccepted(requestID: String, userID: String) {
        store.logger.info("Response: takeSeat onAccepted with userID=$userID")
        handler?.onSuccess()
    }

    /**
     * The rejection message reaches only the log; the handler's onSuccess takes no arguments.
     */
    override fun onRejected(requestID: String, userID: String, message: String) {
        val description = "Response: takeSeat onRejected with userID=$userID, message=$message"
        store.logger.info(description)
        handler?.onSuccess()
    }

    override fun onCancelled(requestID: String, userID: String) {
        store.logger.info("Response: takeSeat onCancelled with userID=$userID")
        handler?.onSuccess()
    }

    override fun onTimeout(requestID: String, userID: String) {
        store.logger.info("Response: takeSeat onTimeout with userID=$userID")
        handler?.onSuccess()
    }

    /**
     * requestID and userID are nullable here and are not read.
     */
    override fun onError(requestID: String?, userID: String?, error: TUICommonDefine.Error, message: String) {
        val description = "Response: takeSeat onError with code=${error.value}, message=$message"
        store.logger.info(description)
        handler?.onFailure(error.value, message)
    }
}
