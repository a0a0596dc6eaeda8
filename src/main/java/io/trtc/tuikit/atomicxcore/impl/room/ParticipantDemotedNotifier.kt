/*
 * A function object that calls onParticipantDemotedToAudience on a given listener with the
 * captured user; the same instance can be applied to several listeners.
 */
package io.trtc.tuikit.atomicxcore.impl.room

import io.trtc.tuikit.atomicxcore.api.room.RoomParticipantListener
import io.trtc.tuikit.atomicxcore.api.room.RoomUser

internal class ParticipantDemotedNotifier(private val user: RoomUser) : (RoomParticipantListener) -> Unit {
    override fun invoke(it: RoomParticipantListener) {
        it.onParticipantDemotedToAudience(user)
    }
}
