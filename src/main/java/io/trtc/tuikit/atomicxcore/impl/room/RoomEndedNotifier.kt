/*
 * Holds one room's info and reports it as ended to a room listener.
 */
package io.trtc.tuikit.atomicxcore.impl.room

import io.trtc.tuikit.atomicxcore.api.room.RoomInfo
import io.trtc.tuikit.atomicxcore.api.room.RoomListener

class RoomEndedNotifier(private val roomInfo: RoomInfo) : (RoomListener) -> Unit {
    override fun invoke(listener: RoomListener) {
        listener.onRoomEnded(roomInfo)
    }
}
