/*
 * A function object that passes two captured users to a listener's onOwnerChanged in constructor
 * order, firstUser then secondUser, so swapping the arguments swaps them for listeners.
 */
package io.trtc.tuikit.atomicxcore.impl.room

import io.trtc.tuikit.atomicxcore.api.room.RoomParticipantListener
import io.trtc.tuikit.atomicxcore.api.room.RoomUser

internal class OwnerChangedNotifier(private val firstUser: RoomUser, private val secondUser: RoomUser) : (RoomParticipantListener) -> Unit {
    override fun invoke(it: RoomParticipantListener) {
        it.onOwnerChanged(firstUser, secondUser)
    }
}
