/*
 * Listener action that tells a RoomLeaveListener the given room is about to be left.
 */
package io.trtc.tuikit.atomicxcore.impl.live

internal class LeaveRoomNotify(private val roomId: String) : (RoomLeaveListener) -> Unit {
    override fun invoke(observer: RoomLeaveListener) {
        observer.onWillLeaveRoom(roomId)
    }
}
