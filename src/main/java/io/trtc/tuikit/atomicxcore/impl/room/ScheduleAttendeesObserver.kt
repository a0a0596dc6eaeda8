/*
 * Keeps the scheduled attendees of one conference in step with the room's participant state. On
 * each update for this room, users who left are removed through removeAttendee. Then each joined
 * user is converted into a RoomParticipant with SCHEDULED status and added to attendeeMap and
 * allParticipantsFlow, unless that user is already known as a participant or invitee.
 */
package io.trtc.tuikit.atomicxcore.impl.room

import com.tencent.cloud.tuikit.engine.extension.TUIConferenceListManager
import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine
import io.trtc.tuikit.atomicxcore.api.room.ParticipantRole
import io.trtc.tuikit.atomicxcore.api.room.RoomParticipant
import io.trtc.tuikit.atomicxcore.api.room.RoomParticipantStatus

internal class ScheduleAttendeesObserver(
        private val room: RoomParticipantStoreImpl,
        private val roomId: String
) : TUIConferenceListManager.Observer() {
    override fun onScheduleAttendeesUpdated(
            conferenceInfo: TUIConferenceListManager.ConferenceInfo,
            leftUsers: List<TUIRoomDefine.UserInfo>,
            joinedUsers: List<TUIRoomDefine.UserInfo>
    ) {
        // Updates for other conferences are ignored.
        if (roomId != conferenceInfo.basicRoomInfo.roomId) {
            return
        }

        // Removals run before additions, so a user found in both lists is removed first and then
        // handled as a joined user.
        leftUsers.forEach { user -> room.removeAttendee(user.userId) }

        joinedUsers.forEach { info ->
            val participant =
                    RoomParticipant(
                            userID = info.userId,
                            userName = info.userName,
                            avatarURL = info.avatarUrl,
                            nameCard = info.nameCard,
                            role =
                                    when (info.userRole) {
                                        // Each of the three engine roles maps to exactly one
                                        // participant role; a manager becomes ADMIN.
                                        TUIRoomDefine.Role.ROOM_OWNER -> ParticipantRole.OWNER
                                        TUIRoomDefine.Role.MANAGER -> ParticipantRole.ADMIN
                                        TUIRoomDefine.Role.GENERAL_USER ->
                                                ParticipantRole.GENERAL_USER
                                    },
                            roomStatus = RoomParticipantStatus.SCHEDULED,
                            microphoneStatus =
                                    RoomModelConverter.toDeviceStatus(info.hasAudioStream),
                            cameraStatus = RoomModelConverter.toDeviceStatus(info.hasVideoStream),
                            screenShareStatus =
                                    RoomModelConverter.toDeviceStatus(info.hasScreenStream),
                            isMessageDisabled = info.isMessageDisabled,
                            metaData = RoomModelConverter.toCustomInfoMap(info.roomCustomInfo)
                    )
            // A user who has already joined or been invited keeps that entry; return@forEach skips
            // only this user, not the rest of the list.
            if (room.participantMap.containsKey(participant.userID) ||
                            room.invitationMap.containsKey(participant.userID)
            )
                    return@forEach
            room.attendeeMap[participant.userID] = participant
            room.allParticipantsFlow.addItem(participant, ParticipantUserIdSelector)
        }
    }
}
