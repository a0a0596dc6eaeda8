/*
 * A no-argument function object that, when run, removes the application stored under the captured
 * device type and user ID; removeApplication takes the device type first.
 */
package io.trtc.tuikit.atomicxcore.impl.room

import io.trtc.tuikit.atomicxcore.api.device.DeviceType

internal class DeviceRequestLambda(private val roomStore: RoomParticipantStoreImpl, private val deviceType: DeviceType, private val userId: String) : () -> Unit {
    override fun invoke() {
        roomStore.deviceRequestManager.removeApplication(deviceType, userId)
    }
}
