/*
 * A function object that forwards the captured device type, muted flag and user, in that order, to
 * a listener's onAllDevicesDisabled; the flag is passed through unchanged, so true and false both
 * reach the listener.
 */
package io.trtc.tuikit.atomicxcore.impl.room

import io.trtc.tuikit.atomicxcore.api.device.DeviceType
import io.trtc.tuikit.atomicxcore.api.room.RoomParticipantListener
import io.trtc.tuikit.atomicxcore.api.room.RoomUser

internal class AllDevicesDisabledNotifier(private val deviceType: DeviceType, private val muted: Boolean, private val user: RoomUser) : (RoomParticipantListener) -> Unit {
    override fun invoke(it: RoomParticipantListener) {
        it.onAllDevicesDisabled(deviceType, muted, user)
    }
}
