/*
 * Guest-side callbacks for host invitations, application outcomes and seat removal; empty defaults
 * let subclasses override only needed events.
 */
package io.trtc.tuikit.atomicxcore.api.live

abstract class GuestListener {

    open fun onHostInvitationReceived(hostUser: LiveUserInfo) {}

    open fun onHostInvitationCancelled(hostUser: LiveUserInfo) {}

    open fun onGuestApplicationResponded(isAccept: Boolean, hostUser: LiveUserInfo) {}

    open fun onGuestApplicationNoResponse(reason: NoResponseReason) {}

    open fun onKickedOffSeat(seatIndex: Int, hostUser: LiveUserInfo) {}
}
