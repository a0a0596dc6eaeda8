/*
 * A function object that passes the captured muted flag and user to a listener's
 * onAllMessagesDisabled, flag first, and holds no other state.
 */
package io.trtc.tuikit.atomicxcore.impl.room

import io.trtc.tuikit.atomicxcore.api.room.RoomParticipantListener
import io.trtc.tuikit.atomicxcore.api.room.RoomUser

internal class AllMessagesDisabledNotifier(private val muted: Boolean, private val user: RoomUser) : (RoomParticipantListener) -> Unit {
    override fun invoke(it: RoomParticipantListener) {
        it.onAllMessagesDisabled(muted, user)
    }
}
