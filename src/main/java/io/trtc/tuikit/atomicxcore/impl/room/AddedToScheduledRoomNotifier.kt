/*
 * Holds a room-info value and, when invoked with a RoomListener, reports it through
 * onAddedToScheduledRoom without converting it.
 */
package io.trtc.tuikit.atomicxcore.impl.room

import io.trtc.tuikit.atomicxcore.api.room.RoomInfo
import io.trtc.tuikit.atomicxcore.api.room.RoomListener

internal class AddedToScheduledRoomNotifier(private val roomInfo: RoomInfo) :
    (RoomListener) -> Unit {
    override fun invoke(listener: RoomListener) {
        listener.onAddedToScheduledRoom(roomInfo)
    }
}
