/*
 * Success action for cancelling a seat application: it logs the result and clears the store's
 * pending seat request.
 */
package io.trtc.tuikit.atomicxcore.impl.live

internal class CancelApplicationSuccess(private val manager: CoGuestStoreImpl) : () -> Unit {
    override fun invoke() {
        manager.logger.info("Response: cancelApplication onSuccess")
        manager.seatApplyRequest = null
    }
}
