/*
 * Holds an already converted RoomUser and passes it to onParticipantLeft on each listener it is
 * invoked with.
 */
package io.trtc.tuikit.atomicxcore.impl.room

import io.trtc.tuikit.atomicxcore.api.room.RoomParticipantListener
import io.trtc.tuikit.atomicxcore.api.room.RoomUser

internal class ParticipantLeftNotifier(private val participant: RoomUser) :
    (RoomParticipantListener) -> Unit {
    override fun invoke(listener: RoomParticipantListener) {
        listener.onParticipantLeft(participant)
    }
}
