/*
 * Host-side callbacks for guest seat applications and invitation outcomes, all with empty
 * defaults.
 */
package io.trtc.tuikit.atomicxcore.api.live

abstract class HostListener {

    open fun onGuestApplicationReceived(guestUser: LiveUserInfo) {}

    open fun onGuestApplicationCancelled(guestUser: LiveUserInfo) {}

    /**
     * Reports a guest's application handled by another host, naming both users.
     */
    open fun onGuestApplicationProcessedByOtherHost(guestUser: LiveUserInfo, hostUser: LiveUserInfo) {}

    open fun onHostInvitationResponded(isAccept: Boolean, guestUser: LiveUserInfo) {}

    open fun onHostInvitationNoResponse(guestUser: LiveUserInfo, reason: NoResponseReason) {}
}
