/*
 * Defines a base for room participant event callbacks: arrivals and departures, role changes,
 * being kicked, owner changes, device requests and invitations with their outcomes, and room-wide
 * or per-user disabling. Every method is open with an empty body, so a subclass overrides only the
 * events it handles.
 */
package io.trtc.tuikit.atomicxcore.api.room

import io.trtc.tuikit.atomicxcore.api.device.DeviceType

abstract class RoomParticipantListener {
    open fun onParticipantJoined(participant: RoomUser) {}
    open fun onParticipantLeft(participant: RoomUser) {}
    open fun onAudiencePromotedToParticipant(userInfo: RoomUser) {}
    open fun onParticipantDemotedToAudience(userInfo: RoomUser) {}
    open fun onAdminSet(userInfo: RoomUser) {}
    open fun onAdminRevoked(userInfo: RoomUser) {}
    open fun onKickedFromRoom(reason: KickedOutOfRoomReason, message: String) {}

    open fun onOwnerChanged(newOwner: RoomUser, oldOwner: RoomUser) {}

    /**
     * Requests and invitations both carry DeviceRequestInfo. The received, cancelled and timeout
     * callbacks pass no operator, while the response callbacks below also pass the RoomUser who
     * acted.
     */
    open fun onDeviceRequestReceived(request: DeviceRequestInfo) {}
    open fun onDeviceRequestCancelled(request: DeviceRequestInfo) {}
    open fun onDeviceRequestTimeout(request: DeviceRequestInfo) {}
    open fun onDeviceInvitationReceived(invitation: DeviceRequestInfo) {}
    open fun onDeviceInvitationCancelled(invitation: DeviceRequestInfo) {}
    open fun onDeviceInvitationTimeout(invitation: DeviceRequestInfo) {}
    open fun onDeviceRequestRejected(request: DeviceRequestInfo, operator: RoomUser) {}
    open fun onDeviceInvitationAccepted(invitation: DeviceRequestInfo, operator: RoomUser) {}
    open fun onDeviceInvitationDeclined(invitation: DeviceRequestInfo, operator: RoomUser) {}
    open fun onDeviceRequestProcessed(request: DeviceRequestInfo, operator: RoomUser) {}
    open fun onDeviceRequestApproved(request: DeviceRequestInfo, operator: RoomUser) {}

    open fun onParticipantDeviceClosed(device: DeviceType, operator: RoomUser) {}

    /**
     * The disable flag says whether the restriction was switched on or lifted;
     * onAllDevicesDisabled also names the DeviceType it covers.
     */
    open fun onAllMessagesDisabled(disable: Boolean, operator: RoomUser) {}
    open fun onUserMessageDisabled(disable: Boolean, operator: RoomUser) {}
    open fun onAllDevicesDisabled(device: DeviceType, disable: Boolean, operator: RoomUser) {}
}
