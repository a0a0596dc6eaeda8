/*
 * Maps a room user to its userID, as a reusable key function.
 */
package io.trtc.tuikit.atomicxcore.impl.room

import io.trtc.tuikit.atomicxcore.api.room.RoomUser

internal object ParticipantKeySelector: (RoomUser) -> String {
    override fun invoke(user: RoomUser) = user.userID
}
