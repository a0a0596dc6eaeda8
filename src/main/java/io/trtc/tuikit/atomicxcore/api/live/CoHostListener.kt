/*
 * Receives co-host events: users joining or leaving the session, and each outcome of a co-host
 * request. Every callback does nothing by default, so a subclass overrides only the events it
 * needs.
 */
package io.trtc.tuikit.atomicxcore.api.live

/**
 * Co-host (cross-room PK / interaction) event listener.
 */
abstract class CoHostListener {

    open fun onCoHostUserJoined(userInfo: SeatUserInfo) {}

    open fun onCoHostUserLeft(userInfo: SeatUserInfo) {}

    open fun onCoHostRequestReceived(inviter: SeatUserInfo, extensionInfo: String) {}

    open fun onCoHostRequestCancelled(inviter: SeatUserInfo, invitee: SeatUserInfo?) {}

    open fun onCoHostRequestAccepted(invitee: SeatUserInfo) {}

    open fun onCoHostRequestRejected(invitee: SeatUserInfo) {}

    open fun onCoHostRequestTimeout(inviter: SeatUserInfo, invitee: SeatUserInfo) {}
}
