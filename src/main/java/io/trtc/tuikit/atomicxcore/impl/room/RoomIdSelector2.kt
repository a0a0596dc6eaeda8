/*
 * Function object that returns a room's roomID, used as a (RoomInfo) -> String selector.
 */
package io.trtc.tuikit.atomicxcore.impl.room

import io.trtc.tuikit.atomicxcore.api.room.RoomInfo

class RoomIdSelector2 : (RoomInfo) -> String {
    override fun invoke(info: RoomInfo): String {
        return info.roomID
    }
}
