/*
 * Function object that maps a participant to its userID, usable wherever a (RoomParticipant) ->
 * String is expected.
 */
package io.trtc.tuikit.atomicxcore.impl.room

import io.trtc.tuikit.atomicxcore.api.room.RoomParticipant

class ParticipantUserIdSelector2 : (RoomParticipant) -> String {
    override fun invoke(participant: RoomParticipant): String {
        return participant.userID
    }
}
