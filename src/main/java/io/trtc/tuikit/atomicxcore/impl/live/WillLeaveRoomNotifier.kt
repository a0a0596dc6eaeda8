/*
 * Calls onWillLeaveRoom with the stored room ID on each listener given.
 */
package io.trtc.tuikit.atomicxcore.impl.live

class WillLeaveRoomNotifier(val roomId: String) : (RoomLeaveListener) -> Unit {
    override fun invoke(listener: RoomLeaveListener) {
        listener.onWillLeaveRoom(roomId)
    }
}
