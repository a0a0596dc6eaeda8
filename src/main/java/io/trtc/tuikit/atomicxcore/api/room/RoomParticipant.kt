/*
 * Holds one room participant's profile, role, room status, on/off state of each device,
 * message-mute flag and string metadata, all of it mutable in place.
 */
package io.trtc.tuikit.atomicxcore.api.room

import io.trtc.tuikit.atomicxcore.api.device.DeviceStatus

/**
 * Defaults describe a scheduled general user with every device off; copy() is shallow, so a copy
 * shares the same metaData map.
 */
data class RoomParticipant(
    var userID: String = "",
    var userName: String = "",
    var avatarURL: String = "",
    var nameCard: String = "",
    var role: ParticipantRole = ParticipantRole.GENERAL_USER,
    var roomStatus: RoomParticipantStatus = RoomParticipantStatus.SCHEDULED,
    var microphoneStatus: DeviceStatus = DeviceStatus.OFF,
    var cameraStatus: DeviceStatus = DeviceStatus.OFF,
    var screenShareStatus: DeviceStatus = DeviceStatus.OFF,
    var isMessageDisabled: Boolean = false,
    var metaData: MutableMap<String, String> = mutableMapOf()
)
