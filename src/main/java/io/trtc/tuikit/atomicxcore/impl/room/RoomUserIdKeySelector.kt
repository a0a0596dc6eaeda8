/*
 * Function object that returns a RoomUser's userID as its key; the result may be null.
 */
package io.trtc.tuikit.atomicxcore.impl.room

import io.trtc.tuikit.atomicxcore.api.room.RoomUser

private object RoomUserIdKeySelector : (RoomUser) -> String? {
    override fun invoke(it: RoomUser): String? {
        return it.userID
    }
}
