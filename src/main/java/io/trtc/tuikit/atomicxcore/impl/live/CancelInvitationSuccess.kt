/*
 * Success action for cancelling an invitation: it logs the result and asks the store to drop the
 * invitee, whose ID may be null.
 */
package io.trtc.tuikit.atomicxcore.impl.live

internal class CancelInvitationSuccess(
    private val manager: CoGuestStoreImpl,
    private val inviteeId: String?
) : () -> Unit {
    override fun invoke() {
        manager.logger.info("Response: cancelInvitation onSuccess")
        manager.removeInvitation(inviteeId)
    }
}
