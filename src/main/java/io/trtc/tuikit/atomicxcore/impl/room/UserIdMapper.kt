/*
 * A stateless singleton function that maps a RoomUser to its userID string.
 */
package io.trtc.tuikit.atomicxcore.impl.room

import io.trtc.tuikit.atomicxcore.api.room.RoomUser

internal object UserIdMapper : (RoomUser) -> String {
    override fun invoke(it: RoomUser): String {
        return it.userID
    }
}
