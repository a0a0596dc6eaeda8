package io.trtc.tuikit.atomicxcore.api.room

/**
 * Information of ongoing call
 */
data class RoomCall(
    /** The caller who initiated the call */
    var caller: RoomUser = RoomUser(),
    /** The callee who is being called */
    var callee: RoomUser = RoomUser(),
    /** Call status */
    var status: RoomCallStatus = RoomCallStatus.NONE
) {
}
