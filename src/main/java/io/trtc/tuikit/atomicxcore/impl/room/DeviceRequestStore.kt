package io.trtc.tuikit.atomicxcore.impl.room

import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine
import io.trtc.tuikit.atomicxcore.api.device.DeviceType
import io.trtc.tuikit.atomicxcore.api.room.DeviceRequestInfo
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update

/**
 * Keeps per-user device requests in maps keyed by user ID; the applications and the invitations
 * this user received are mirrored into the two pending flows that observers read.
 */
internal class DeviceRequestStore(
        val pendingDeviceApplications: MutableStateFlow<List<DeviceRequestInfo>>,
        val pendingDeviceInvitations: MutableStateFlow<List<DeviceRequestInfo>>
) {
    // This user's own applications, by device.
    val requestsByUser = mutableMapOf<DeviceType, TUIRoomDefine.Request>()
    /**
     * Each map entry groups one user's requests by device, so a user holds at most one request per
     * device type. Applications received from other users:
     */
    val applicationRequests = mutableMapOf<String, UserDeviceRequests>()
    // Invitations this user sent, by invitee.
    val invitationRequests = mutableMapOf<String, UserDeviceRequests>()
    // Invitations this user received, by sender.
    val outgoingRequests = mutableMapOf<String, UserDeviceRequests>()

    fun addApplication(device: DeviceType, request: TUIRoomDefine.Request) {
        val userId = request.fromUser.userId
        // A first request from a user starts an empty entry; a second request for the same device
        // replaces the first in the map.
        val current = applicationRequests[userId] ?: UserDeviceRequests(userId, emptyMap())
        val updatedDevices = current.deviceRequests.toMutableMap()
        updatedDevices[device] = request
        applicationRequests[userId] = current.copy(deviceRequests = updatedDevices)
        // A repeated request for one device replaces the earlier entry of the list, as in the map.
        pendingDeviceApplications.update { list ->
            list.filterNot { it.senderUserID == userId && it.device == device } + RoomModelConverter.toDeviceRequestInfo(request)
        }
    }

    fun addOutgoingRequest(userID: String, device: DeviceType, request: TUIRoomDefine.Request) {
        outgoingRequests[userID] = UserDeviceRequests(userID, outgoingRequests[userID]?.deviceRequests.orEmpty() + (device to request))
        pendingDeviceInvitations.update { list ->
            list.filterNot { it.senderUserID == userID && it.device == device } + RoomModelConverter.toDeviceRequestInfo(request)
        }
    }

    fun addInvitation(userID: String, device: DeviceType, request: TUIRoomDefine.Request) {
        invitationRequests[userID] = UserDeviceRequests(userID, invitationRequests[userID]?.deviceRequests.orEmpty() + (device to request))
    }

    fun getApplication(userID: String, device: DeviceType): TUIRoomDefine.Request? =
            applicationRequests[userID]?.deviceRequests?.get(device)

    fun getOutgoingRequest(userID: String, device: DeviceType): TUIRoomDefine.Request? =
            outgoingRequests[userID]?.deviceRequests?.get(device)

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
        pendingDeviceApplications.value =
                pendingDeviceApplications.value.filterNot { it.senderUserID == userID && it.device == device }
    }

    fun getInvitation(userID: String, device: DeviceType): TUIRoomDefine.Request? =
            invitationRequests[userID]?.deviceRequests?.get(device)

    fun removeOutgoingRequest(userID: String, device: DeviceType) {
        val current = outgoingRequests[userID] ?: return
        val updatedDevices = current.deviceRequests.toMutableMap()
        updatedDevices.remove(device)
        val updated = current.copy(deviceRequests = updatedDevices)
        if (updatedDevices.isEmpty()) {
            outgoingRequests.remove(userID)
        } else {
            outgoingRequests[userID] = updated
        }
        pendingDeviceInvitations.value =
                pendingDeviceInvitations.value.filterNot { it.senderUserID == userID && it.device == device }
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
    }
}
