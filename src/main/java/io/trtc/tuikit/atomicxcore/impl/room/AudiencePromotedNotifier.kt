/*
 * A function object that, when given a listener, calls onAudiencePromotedToParticipant with the
 * captured user; it holds no other state.
 */
package io.trtc.tuikit.atomicxcore.impl.room

import io.trtc.tuikit.atomicxcore.api.room.RoomParticipantListener
import io.trtc.tuikit.atomicxcore.api.room.RoomUser

internal class AudiencePromotedNotifier(private val user: RoomUser) : (RoomParticipantListener) -> Unit {
    override fun invoke(it: RoomParticipantListener) {
        it.onAudiencePromotedToParticipant(user)
    }
}
