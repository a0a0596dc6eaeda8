/*
 * Wraps one joined RoomUser as a function that, given any RoomParticipantListener, reports that
 * user to it through onParticipantJoined.
 */
package io.trtc.tuikit.atomicxcore.impl.room

import io.trtc.tuikit.atomicxcore.api.room.RoomParticipantListener
import io.trtc.tuikit.atomicxcore.api.room.RoomUser

internal class ParticipantJoinedNotifier(private val joinedUser: RoomUser) : (RoomParticipantListener) -> Unit {
    override fun invoke(it: RoomParticipantListener) {
        it.onParticipantJoined(joinedUser)
    }
}
