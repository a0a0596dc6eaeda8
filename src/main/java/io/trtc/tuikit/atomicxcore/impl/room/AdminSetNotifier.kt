/*
 * A function object that, given a RoomParticipantListener, passes the user captured at
 * construction to its onAdminSet callback.
 */
package io.trtc.tuikit.atomicxcore.impl.room

import io.trtc.tuikit.atomicxcore.api.room.RoomParticipantListener
import io.trtc.tuikit.atomicxcore.api.room.RoomUser

internal class AdminSetNotifier(private val user: RoomUser) : (RoomParticipantListener) -> Unit {
    override fun invoke(it: RoomParticipantListener) {
        it.onAdminSet(user)
    }
}
