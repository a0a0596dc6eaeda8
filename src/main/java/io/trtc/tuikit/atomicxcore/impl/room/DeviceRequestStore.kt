package io.trtc.tuikit.atomicxcore.impl.room

import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine
import io.trtc.tuikit.atomicxcore.api.device.DeviceType
import io.trtc.tuikit.atomicxcore.api.room.DeviceRequestInfo
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update

/**
 * Keeps per-user device requests in maps keyed by user ID, mirrored into the two pending flows
 * that observers read.
 */
internal class DeviceRequestStore(
        val pendingDeviceApplications: MutableStateFlow<List<DeviceRequestInfo>>,
        val pendingDeviceInvitations: MutableStateFlow<List<DeviceRequestInfo>>
) {
    /**
     * Each map entry groups one user's requests by device, so a user holds at most one request per
     * device type.
     */
    val requestsByUser = mutableMapOf<String, UserDeviceRequests>()
    val applicationRequests = mutableMapOf<String, UserDeviceRequests>()
    val invitationRequests = mutableMapOf<String, UserDeviceRequests>()
    val outgoingRequests = mutableMapOf<String, UserDeviceRequests>()

    fun addApplication(device: DeviceType, request: TUIRoomDefine.Request) {
        val userId = request.fromUser.userId
        // A first request from a user starts an empty entry; a second request for the same device
        // replaces the first in the map.
        val current = applicationRequests[userId] ?: UserDeviceRequests(userId, emptyMap())
        val updatedDevices = current.deviceRequests.toMutableMap()
        updatedDevices[device] = request
        applicationRequests[userId] = current.copy(deviceRequests = updatedDevices)
        // The flow is appended rather than keyed, so a repeated request for one device leaves two
        // entries in the list while the map keeps one.
        pendingDeviceApplications.update { it + RoomModelConverter.toDeviceRequestInfo(request) }
    }

    fun removeApplication(device: DeviceType, userID: String) {
        val current = applicationRequests[userID] ?: return
        val updatedDevices = current.deviceRequests.toMutableMap()
        updatedDevices.remove(device)
        val updated = current.copy(deviceRequests = updatedDevices)
        // An entry with no devices left is removed, so a present key always has at least one
        // request.
        if (updatedDevices.isEmpty()) {
            applicationRequests.remove(userID)
        } else {
            applicationRequests[userID] = updated
        }
        // Drops every pending entry from this sender, not just the one device, so the flow can
        // lose entries for devices still held in the map.
        pendingDeviceApplications.value =
                pendingDeviceApplications.value.filter { it.senderUserID != userID }
    }

    fun getInvitation(userID: String, device: DeviceType): TUIRoomDefine.Request? =
            invitationRequests[userID]?.deviceRequests?.get(device)

    fun removeOutgoingRequest(userID: String, device: DeviceType) {
        // Removing for an unknown user or device is a no-op apart from the flow filter below.
        val current = outgoingRequests[userID] ?: return
        val updatedDevices = current.deviceRequests.toMutableMap()
        updatedDevices.remove(device)
        val updated = current.copy(deviceRequests = updatedDevices)
        if (updatedDevices.isEmpty()) {
            outgoingRequests.remove(userID)
        } else {
            outgoingRequests[userID] = updated
        }
    }

    fun removeInvitation(userID: String, device: DeviceType) {
        val current = invitationRequests[userID] ?: return
        val updatedDevices = current.deviceRequests.toMutableMap()
        updatedDevices.remove(device)
        val updated = current.copy(deviceRequests = updatedDevices)
        if (updatedDevices.isEmpty()) {
            invitationRequests.remove(userID)
        } else {
            invitationRequests[userID] = updated
        }
        // Like the application list, this filters out all of the sender's invitations regardless
        // of device.
        pendingDeviceInvitations.value =
                pendingDeviceInvitations.value.filter { it.senderUserID != userID }
    }
}
