/*
 * When invoked, removes the given device type's entry from requestsByUser; a missing key leaves
 * the map unchanged.
 */
package io.trtc.tuikit.atomicxcore.impl.room

import io.trtc.tuikit.atomicxcore.api.device.DeviceType

class DeviceRemovalAction(
    private val manager: RoomParticipantStoreImpl,
    private val device: DeviceType
) : () -> Unit {
    override fun invoke() {
        manager.deviceRequestManager.requestsByUser.remove(device)
    }
}
