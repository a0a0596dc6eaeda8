/*
 * Holds one room's info and reports it to a room listener as a scheduled room starting soon.
 */
package io.trtc.tuikit.atomicxcore.impl.room

import io.trtc.tuikit.atomicxcore.api.room.RoomInfo
import io.trtc.tuikit.atomicxcore.api.room.RoomListener

class RoomStartingSoonNotifier(private val roomInfo: RoomInfo) : (RoomListener) -> Unit {
    override fun invoke(listener: RoomListener) {
        listener.onScheduledRoomStartingSoon(roomInfo)
    }
}
