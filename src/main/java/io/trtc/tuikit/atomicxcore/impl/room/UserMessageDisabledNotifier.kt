/*
 * A function object that forwards the captured muted flag and a single user to a listener's
 * onUserMessageDisabled, flag first, and holds no other state.
 */
package io.trtc.tuikit.atomicxcore.impl.room

import io.trtc.tuikit.atomicxcore.api.room.RoomParticipantListener
import io.trtc.tuikit.atomicxcore.api.room.RoomUser

internal class UserMessageDisabledNotifier(private val muted: Boolean, private val user: RoomUser) : (RoomParticipantListener) -> Unit {
    override fun invoke(it: RoomParticipantListener) {
        it.onUserMessageDisabled(muted, user)
    }
}
