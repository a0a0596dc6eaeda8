/*
 * A no-argument function object that, when run, removes the invitation stored under the captured
 * user ID and device type from the store's deviceRequestManager.
 */
package io.trtc.tuikit.atomicxcore.impl.room

import io.trtc.tuikit.atomicxcore.api.device.DeviceType

internal class DeviceRequestCancelLambda(private val roomStore: RoomParticipantStoreImpl, private val userId: String, private val deviceType: DeviceType) : () -> Unit {
    override fun invoke() {
        roomStore.deviceRequestManager.removeInvitation(userId, deviceType)
    }
}
