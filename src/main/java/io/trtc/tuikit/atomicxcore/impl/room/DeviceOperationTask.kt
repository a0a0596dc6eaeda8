package io.trtc.tuikit.atomicxcore.impl.room

import io.trtc.tuikit.atomicxcore.api.device.DeviceType

/**
 * Deferred task that removes the pending device invitation for this user and device type when run.
 */
class DeviceOperationTask(
    private val roomManager: RoomParticipantStoreImpl,
    private val userID: String,
    private val deviceType: DeviceType,
) : () -> Unit {
    override fun invoke() {
        roomManager.deviceRequestManager.removeInvitation(userID, deviceType)
    }
}
