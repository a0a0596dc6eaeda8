/*
 * Declares callbacks for room call and scheduled-room events; each has an empty body, so a
 * subclass overrides only what it handles.
 */
package io.trtc.tuikit.atomicxcore.api.room

/**
 * Has no abstract members, so an empty anonymous subclass compiles.
 */
abstract class RoomListener {
    open fun onCallReceived(roomInfo: RoomInfo, call: RoomCall, extensionInfo: String) {}
    open fun onCallCancelled(roomInfo: RoomInfo, call: RoomCall) {}
    open fun onCallAccepted(roomInfo: RoomInfo, call: RoomCall) {}
    open fun onCallRejected(roomInfo: RoomInfo, call: RoomCall, reason: CallRejectionReason) {}
    open fun onCallTimeout(roomInfo: RoomInfo, call: RoomCall) {}
    open fun onCallRevokedByAdmin(roomInfo: RoomInfo, call: RoomCall, operator: RoomUser) {}
    /**
     * Unlike the other call callbacks, this one receives no RoomCall, only whether the call was
     * accepted.
     */
    open fun onCallHandledByOtherDevice(roomInfo: RoomInfo, isAccepted: Boolean) {}
    open fun onAddedToScheduledRoom(roomInfo: RoomInfo) {}
    open fun onRemovedFromScheduledRoom(roomInfo: RoomInfo, operator: RoomUser) {}
    open fun onScheduledRoomStartingSoon(roomInfo: RoomInfo) {}
    open fun onScheduledRoomCancelled(roomInfo: RoomInfo, operator: RoomUser) {}
    open fun onRoomEnded(roomInfo: RoomInfo) {}
}
