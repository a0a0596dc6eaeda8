/*
 * Mirrors conference invitations for one room into the room's participant state. Events for other
 * rooms are ignored. An added or status-changed invitation records the invitee in invitationMap
 * and allParticipantsFlow, and a removed invitation is passed to removeInvitedParticipant.
 */
package io.trtc.tuikit.atomicxcore.impl.room

import com.tencent.cloud.tuikit.engine.extension.TUIConferenceInvitationManager

internal class InvitationObserver(
        private val room: RoomParticipantStoreImpl,
        private val roomId: String
) : TUIConferenceInvitationManager.Observer() {
    override fun onInvitationAdded(
            roomID: String,
            invitation: TUIConferenceInvitationManager.Invitation
    ) {
        if (roomId != roomID) return
        val participant =
                RoomModelConverter.toRoomParticipant(invitation.invitee, invitation.status)
        // Users already in participantMap are skipped, so an invitation event never overwrites a
        // participant who has already joined.
        if (!room.participantMap.containsKey(participant.userID)) {
            room.invitationMap[participant.userID] = participant
            room.allParticipantsFlow.addItem(participant, ParticipantUserIdKeySelector)
        }
    }

    override fun onInvitationRemoved(
            roomID: String,
            invitation: TUIConferenceInvitationManager.Invitation
    ) {
        if (roomId != roomID) return
        room.removeInvitedParticipant(invitation.invitee.userId)
    }

    override fun onInvitationStatusChanged(
            roomID: String,
            invitation: TUIConferenceInvitationManager.Invitation
    ) {
        if (roomId != roomID) return
        val participant =
                RoomModelConverter.toRoomParticipant(invitation.invitee, invitation.status)
        // Same rule as in onInvitationAdded: the invitee is recorded with the new status only
        // while absent from participantMap.
        if (!room.participantMap.containsKey(participant.userID)) {
            room.invitationMap[participant.userID] = participant
            room.allParticipantsFlow.addItem(participant, ParticipantUserIdKeySelector)
        }
    }
}
