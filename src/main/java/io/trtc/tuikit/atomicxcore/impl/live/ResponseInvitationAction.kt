/*
 * Runs after an invitation response succeeds, logging the choice and clearing the manager's
 * pending invite request either way.
 */
package io.trtc.tuikit.atomicxcore.impl.live

internal class ResponseInvitationAction(
    private val manager: CoGuestStoreImpl,
    private val isAccept: Boolean
) : () -> Unit {
    override fun invoke() {
        manager.logger.info("Response: responseInvitation onSuccess with isAccept=$isAccept")
        manager.pendingInviteRequest = null
    }
}
