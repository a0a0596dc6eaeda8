/*
 * Converts between the TUI room engine's models and the atomicxcore API room models, without
 * keeping any state of its own. Most methods read engine objects (users, device requests,
 * conference and invitation records) into API values. toMediaDevice and toConferenceInfo go the
 * other way and build engine values from API input. The methods build on each other: toRoomInfo
 * calls toRoomInfoWithStatus, toRoomCall calls toRoomUser, and toRoomParticipant calls
 * toDeviceStatus and toCustomInfoMap.
 */
package io.trtc.tuikit.atomicxcore.impl.room

import com.tencent.cloud.tuikit.engine.extension.TUIConferenceInvitationManager
import com.tencent.cloud.tuikit.engine.extension.TUIConferenceListManager
import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine
import io.trtc.tuikit.atomicxcore.api.device.DeviceStatus
import io.trtc.tuikit.atomicxcore.api.device.DeviceType
import io.trtc.tuikit.atomicxcore.api.room.DeviceRequestInfo
import io.trtc.tuikit.atomicxcore.api.room.ParticipantRole
import io.trtc.tuikit.atomicxcore.api.room.RoomCall
import io.trtc.tuikit.atomicxcore.api.room.RoomCallStatus
import io.trtc.tuikit.atomicxcore.api.room.RoomInfo
import io.trtc.tuikit.atomicxcore.api.room.RoomParticipant
import io.trtc.tuikit.atomicxcore.api.room.RoomParticipantStatus
import io.trtc.tuikit.atomicxcore.api.room.RoomStatus
import io.trtc.tuikit.atomicxcore.api.room.RoomUser
import io.trtc.tuikit.atomicxcore.api.room.ScheduleRoomOptions

internal object RoomModelConverter {

    /**
     * The role mapping lists all three engine roles with no else branch, so a new engine role
     * would stop this from compiling instead of being mapped silently.
     */
    @JvmStatic
    fun toRoomParticipant(
        info: TUIRoomDefine.UserInfo,
        invitationStatus: TUIConferenceInvitationManager.InvitationStatus
    ): RoomParticipant {
        return RoomParticipant(
            userID = info.userId,
            userName = info.userName,
            avatarURL = info.avatarUrl,
            nameCard = info.nameCard,
            role = when (info.userRole) {
                TUIRoomDefine.Role.ROOM_OWNER -> ParticipantRole.OWNER
                TUIRoomDefine.Role.MANAGER -> ParticipantRole.ADMIN
                TUIRoomDefine.Role.GENERAL_USER -> ParticipantRole.GENERAL_USER
            },
            roomStatus = when (invitationStatus) {
                // Only pending, timed-out and rejected invitations give a non-joined status; every
                // other invitation status is reported as IN_ROOM.
                TUIConferenceInvitationManager.InvitationStatus.PENDING -> RoomParticipantStatus
                    .IN_CALLING

                TUIConferenceInvitationManager.InvitationStatus.TIMEOUT -> RoomParticipantStatus
                    .CALL_TIMEOUT

                TUIConferenceInvitationManager.InvitationStatus.REJECTED -> RoomParticipantStatus
                    .CALL_REJECTED

                else -> RoomParticipantStatus.IN_ROOM
            },
            microphoneStatus = toDeviceStatus(info.hasAudioStream),
            cameraStatus = toDeviceStatus(info.hasVideoStream),
            screenShareStatus = toDeviceStatus(info.hasScreenStream),
            isMessageDisabled = info.isMessageDisabled,
            metaData = toCustomInfoMap(info.roomCustomInfo)
        )
    }

    /**
     * Copies only the ID, name and avatar; unlike toRoomParticipant, it drops nameCard and role.
     */
    @JvmStatic
    fun toRoomUser(info: TUIRoomDefine.UserInfo): RoomUser {
        return RoomUser().apply {
            userID = info.userId
            userName = info.userName
            avatarURL = info.avatarUrl
        }
    }

    /**
     * Actions not listed below fall through to the else branch and are reported as MICROPHONE. The
     * sender fields all come from request.fromUser, so the request's target user is not carried
     * into the result.
     */
    @JvmStatic
    fun toDeviceRequestInfo(request: TUIRoomDefine.Request): DeviceRequestInfo {
        // Remote requests, invitations and local applications for the same device map to one
        // device type, so callers cannot tell from it who asked whom.
        val deviceType = when (request.requestAction) {
            TUIRoomDefine.RequestAction.REQUEST_TO_OPEN_REMOTE_CAMERA,
            TUIRoomDefine.RequestAction.OPEN_REMOTE_CAMERA,
            TUIRoomDefine.RequestAction.APPLY_TO_ADMIN_TO_OPEN_LOCAL_CAMERA -> {
                DeviceType.CAMERA
            }

            TUIRoomDefine.RequestAction.REQUEST_TO_OPEN_REMOTE_MICROPHONE,
            TUIRoomDefine.RequestAction.APPLY_TO_ADMIN_TO_OPEN_LOCAL_MICROPHONE -> {
                DeviceType.MICROPHONE
            }

            TUIRoomDefine.RequestAction.APPLY_TO_ADMIN_TO_OPEN_LOCAL_SCREEN_SHARE -> {
                DeviceType.SCREEN_SHARE
            }

            else -> DeviceType.MICROPHONE
        }

        return DeviceRequestInfo(
            timestamp = request.timestamp,
            senderUserID = request.fromUser.userId,
            senderUserName = request.fromUser.userName,
            senderNameCard = request.fromUser.nameCard,
            senderAvatarURL = request.fromUser.avatarUrl,
            content = request.content,
            device = deviceType
        )
    }

    /**
     * toRoomParticipant uses this for the audio, video and screen stream flags: true becomes ON
     * and false becomes OFF.
     */
    @JvmStatic
    fun toDeviceStatus(isOn: Boolean): DeviceStatus {
        return if (isOn) DeviceStatus.ON else DeviceStatus.OFF
    }

    /**
     * The when covers every DeviceType, so a new DeviceType entry needs a matching engine device
     * here; SCREEN_SHARE becomes SCREEN_SHARING.
     */
    @JvmStatic
    fun toMediaDevice(deviceType: DeviceType): TUIRoomDefine.MediaDevice {
        return when (deviceType) {
            DeviceType.MICROPHONE -> TUIRoomDefine.MediaDevice.MICROPHONE
            DeviceType.CAMERA -> TUIRoomDefine.MediaDevice.CAMERA
            DeviceType.SCREEN_SHARE -> TUIRoomDefine.MediaDevice.SCREEN_SHARING
        }
    }

    /**
     * Requires conferenceInfo.status and basicRoomInfo to be non-null; the !! operators throw
     * NullPointerException if either is null.
     */
    @JvmStatic
    fun toRoomInfo(conferenceInfo: TUIConferenceListManager.ConferenceInfo): RoomInfo {
        // Only RUNNING is reported as running; every other conference status becomes SCHEDULED.
        val status = when (conferenceInfo.status!!) {
            TUIConferenceListManager.ConferenceStatus.RUNNING -> RoomStatus.RUNNING
            else -> RoomStatus.SCHEDULED
        }

        // The basic room fields are converted first. copy then overlays the schedule start, end
        // and reminder seconds and leaves every other RoomInfo field as converted.
        return toRoomInfoWithStatus(conferenceInfo.basicRoomInfo!!, status).copy(
            scheduledStartTime = conferenceInfo.scheduleStartTime,
            scheduledEndTime = conferenceInfo.scheduleEndTime,
            startReminderInSeconds = conferenceInfo.reminderSecondsBeforeStart
        )
    }

    /**
     * The status is not read from roomInfo but supplied by the caller, so one mapping serves both
     * running and scheduled rooms. The owner is assembled from the three owner fields, and
     * memberCount becomes participantCount.
     */
    @JvmStatic
    fun toRoomInfoWithStatus(roomInfo: TUIRoomDefine.RoomInfo, roomStatus: RoomStatus): RoomInfo {
        return RoomInfo(
            roomID = roomInfo.roomId,
            roomName = roomInfo.name,
            roomOwner = RoomUser(
                userID = roomInfo.ownerId,
                userName = roomInfo.ownerName,
                avatarURL = roomInfo.ownerAvatarUrl
            ),
            participantCount = roomInfo.memberCount,
            createTime = roomInfo.createTime,
            roomStatus = roomStatus,
            password = roomInfo.password,
            isAllMicrophoneDisabled = roomInfo.isMicrophoneDisableForAllUser,
            isAllCameraDisabled = roomInfo.isCameraDisableForAllUser,
            isAllMessageDisabled = roomInfo.isMessageDisableForAllUser,
            isAllScreenShareDisabled = roomInfo.isScreenShareDisableForAllUser,
        )
    }

    /**
     * Packs scheduling options into a new engine ConferenceInfo. Its basicRoomInfo carries the
     * room ID, name, password and the four all-user disable flags. Fields not set here keep
     * whatever the engine constructors give them.
     */
    @JvmStatic
    fun toConferenceInfo(roomID: String, options: ScheduleRoomOptions): TUIConferenceListManager.ConferenceInfo {
        val roomInfo = TUIRoomDefine.RoomInfo().apply {
            this.roomId = roomID
            this.name = options.roomName
            this.password = options.password
            this.isMicrophoneDisableForAllUser = options.isAllMicrophoneDisabled
            this.isCameraDisableForAllUser = options.isAllCameraDisabled
            this.isScreenShareDisableForAllUser = options.isAllScreenShareDisabled
            this.isMessageDisableForAllUser = options.isAllMessageDisabled
        }

        return TUIConferenceListManager.ConferenceInfo().apply {
            scheduleStartTime = options.scheduleStartTime
            scheduleEndTime = options.scheduleEndTime
            reminderSecondsBeforeStart = options.reminderSecondsBeforeStart
            scheduleAttendees = options.scheduleAttendees
            basicRoomInfo = roomInfo
        }
    }

    /**
     * Requires invitation.status to be non-null, since !! throws otherwise. PENDING becomes
     * CALLING, and any status other than pending, timeout or rejected becomes NONE.
     */
    @JvmStatic
    fun toRoomCall(invitation: TUIConferenceInvitationManager.Invitation): RoomCall {
        return RoomCall(
            caller = toRoomUser(invitation.inviter),
            callee = toRoomUser(invitation.invitee),
            status = when (invitation.status!!) {
                TUIConferenceInvitationManager.InvitationStatus.PENDING -> RoomCallStatus.CALLING
                TUIConferenceInvitationManager.InvitationStatus.TIMEOUT -> RoomCallStatus.TIMEOUT
                TUIConferenceInvitationManager.InvitationStatus.REJECTED -> RoomCallStatus.REJECTED
                else -> RoomCallStatus.NONE
            }
        )
    }

    /**
     * Keeps each key and decodes its byte value as UTF-8 text, so key "k" with bytes 0x68 0x69
     * becomes "k" to "hi". Malformed byte sequences are replaced rather than raising an error. A
     * null map yields an empty LinkedHashMap, so the result is a mutable map in both cases.
     */
    @JvmStatic
    fun toCustomInfoMap(customInfo: java.util.HashMap<String, ByteArray>?): MutableMap<String, String> {
        return customInfo?.mapValues { entry ->
            String(entry.value, Charsets.UTF_8)
        }?.toMutableMap() ?: LinkedHashMap()
    }
}
