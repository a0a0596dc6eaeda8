/*
 * A stateless singleton function that maps a RoomParticipant to its userID, usable wherever a
 * (RoomParticipant) -> String is expected.
 */
package io.trtc.tuikit.atomicxcore.impl.room

import io.trtc.tuikit.atomicxcore.api.room.RoomParticipant

internal object ParticipantIdMapper : (RoomParticipant) -> String {
    override fun invoke(it: RoomParticipant): String {
        return it.userID
    }
}
