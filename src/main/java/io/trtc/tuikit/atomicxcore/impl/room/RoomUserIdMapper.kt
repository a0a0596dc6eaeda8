/*
 * Function object that maps a RoomUser to its userID, which may be null.
 */
package io.trtc.tuikit.atomicxcore.impl.room

import io.trtc.tuikit.atomicxcore.api.room.RoomUser

private object RoomUserIdMapper : (RoomUser) -> String? {
    override fun invoke(u: RoomUser): String? {
        return u.userID
    }
}
