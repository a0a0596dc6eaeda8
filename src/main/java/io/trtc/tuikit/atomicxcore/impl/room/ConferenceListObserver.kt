/*
 * Keeps the store's room list and current room in step with conference-list events, and forwards
 * some events to listeners as notifier objects. Each callback matches conferences by room ID and
 * rewrites allRoomListState. It changes roomInfoState only when that state's roomID equals the
 * event's room. Cancelling removes the entry and scheduling writes one. Status, detail and
 * attendee changes rewrite matching entries in place, so a room missing from the list stays
 * missing.
 */
package io.trtc.tuikit.atomicxcore.impl.room

import com.tencent.cloud.tuikit.engine.extension.TUIConferenceListManager.ConferenceCancelReason
import com.tencent.cloud.tuikit.engine.extension.TUIConferenceListManager.ConferenceInfo
import com.tencent.cloud.tuikit.engine.extension.TUIConferenceListManager.ConferenceModifyFlag
import com.tencent.cloud.tuikit.engine.extension.TUIConferenceListManager.ConferenceStatus
import com.tencent.cloud.tuikit.engine.extension.TUIConferenceListManager.Observer
import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine
import io.trtc.tuikit.atomicxcore.api.room.RoomInfo
import io.trtc.tuikit.atomicxcore.api.room.RoomStatus
import io.trtc.tuikit.atomicxcore.impl.room.RoomModelConverter.toRoomInfo
import io.trtc.tuikit.atomicxcore.impl.room.RoomModelConverter.toRoomUser
import kotlinx.coroutines.flow.update

/**
 * Bridges TUIConferenceListManager.Observer callbacks to RoomStoreImpl state and room listeners.
 */
class ConferenceListObserver(private val store: RoomStoreImpl) : Observer() {

    override fun onConferenceDidCancelled(
        conferenceInfo: ConferenceInfo,
        reason: ConferenceCancelReason,
        operateUser: TUIRoomDefine.UserInfo
    ) {
        // Only the list is changed on cancel; roomInfoState keeps the cancelled room even when it
        // is the current one.
        val isCurrentConference = store.roomInfoState.value.roomID == conferenceInfo.basicRoomInfo.roomId

        // Remove the cancelled conference from allRoomList
        store.allRoomListState.update { old ->
            old.filterNot { it.roomID == conferenceInfo.basicRoomInfo.roomId }
        }

        // Listeners are only notified for conferences other than the current one
        if (!isCurrentConference) {
            // Only these two reasons produce a notice; any other reason just removes the list
            // entry.
            when (reason) {
                ConferenceCancelReason.CANCELLED_BY_ADMIN -> {
                    // The notifier carries the raw engine conference info and operating user, not
                    // a converted RoomInfo.
                    store.listenerRegistry.notify(ScheduledRoomCancelledNotifier(conferenceInfo, operateUser))
                }
                ConferenceCancelReason.REMOVED_FROM_ATTENDEES -> {
                    store.listenerRegistry.notify(
                        RemovedFromScheduledRoomNotifier(conferenceInfo, operateUser)
                    )
                }
                else -> {}
            }
        }
    }

    override fun onConferenceInfoChanged(
        conferenceInfo: ConferenceInfo,
        modifyFlagList: List<ConferenceModifyFlag>
    ) {
        // Only fields named in modifyFlagList are taken from the new info; the rest keep the
        // room's own values.
        val modifiedFields = toRoomInfo(conferenceInfo)
        // Applied to both the current room and the list entry, so each keeps its own unflagged
        // fields. For example, flags [ROOM_NAME] on a room named A with new name B give name B and
        // unchanged schedule times.
        val updatedRoom = { room: RoomInfo ->
            room.copy(
                roomName = if (modifyFlagList.contains(ConferenceModifyFlag.ROOM_NAME)) {
                    modifiedFields.roomName
                } else {
                    room.roomName
                },
                scheduledStartTime = if (modifyFlagList.contains(ConferenceModifyFlag.SCHEDULE_START_TIME)) {
                    modifiedFields.scheduledStartTime
                } else {
                    room.scheduledStartTime
                },
                scheduledEndTime = if (modifyFlagList.contains(ConferenceModifyFlag.SCHEDULE_END_TIME)) {
                    modifiedFields.scheduledEndTime
                } else {
                    room.scheduledEndTime
                }
            )
        }
        // Other conferences' changes never reach roomInfoState.
        if (modifiedFields.roomID == store.roomInfoState.value.roomID) {
            store.roomInfoState.update { updatedRoom(it) }
        }
        // The list entry of the changed conference is updated from its own values.
        store.allRoomListState.value.firstOrNull { it.roomID == modifiedFields.roomID }?.let { listed ->
            store.allRoomListState.replaceFirstMatching(updatedRoom(listed)) { it.roomID }
        }
    }

    override fun onConferenceScheduled(conferenceInfo: ConferenceInfo) {
        val conference = toRoomInfo(conferenceInfo)
        // Entries are matched by roomID through RoomIdSelector.
        store.allRoomListState.upsertFirstMatchingAtEnd(conference, RoomIdSelector)
        // Listeners hear of every scheduled conference, whether or not it was already listed.
        store.listenerRegistry.notify(AddedToScheduledRoomNotifier(conference))
    }

    override fun onConferenceStatusUpdated(
        conferenceInfo: ConferenceInfo,
        status: ConferenceStatus
    ) {
        // Only RUNNING maps to RUNNING; every other engine status becomes SCHEDULED.
        val updatedStatus = when (status) {
            ConferenceStatus.RUNNING -> RoomStatus.RUNNING
            else -> RoomStatus.SCHEDULED
        }
        val roomId = conferenceInfo.basicRoomInfo.roomId
        // Update allRoomList entry
        store.allRoomListState.update { rooms ->
            rooms.map { room ->
                if (room.roomID == roomId) {
                    room.copy(roomStatus = updatedStatus)
                } else {
                    room
                }
            }
        }
        // Sync roomInfoState if this is the current conference
        store.roomInfoState.update { roomInfo ->
            if (roomInfo.roomID == roomId) {
                // The current room receives the same status as its list entry, so both views
                // agree.
                roomInfo.copy(roomStatus = updatedStatus)
            } else {
                roomInfo
            }
        }
    }

    override fun onConferenceWillStart(conferenceInfo: ConferenceInfo) {
        val willStartRoom = toRoomInfo(conferenceInfo)
        // Only notifies; neither the list nor the current room changes.
        store.listenerRegistry.notify(RoomStartingSoonNotifier(willStartRoom))
    }

    override fun onScheduleAttendeesUpdated(
        conferenceInfo: ConferenceInfo,
        leftUsers: List<TUIRoomDefine.UserInfo>,
        joinedUsers: List<TUIRoomDefine.UserInfo>
    ) {
        // Joined users are converted once and reused for both the list entry and the current room.
        val leftIdSet = leftUsers.map { it.userId }.toSet()
        val joinedUserList = joinedUsers.map { toRoomUser(it) }
        val roomId = conferenceInfo.basicRoomInfo.roomId

        // Update allRoomList entry
        store.allRoomListState.update { rooms ->
            rooms.map { room ->
                if (room.roomID == roomId) {
                    // Departed users are dropped before joiners are merged. For example, attendees
                    // [a, b] with left {b} and joined [c] pass [a] and [c] to mergeUsers.
                    val retained = room.scheduleAttendees.filter { it.userID !in leftIdSet }
                    room.copy(scheduleAttendees = store.mergeUsers(retained, joinedUserList))
                } else {
                    room
                }
            }
        }

        // Sync roomInfoState if this is the current conference
        store.roomInfoState.update { roomInfo ->
            if (roomInfo.roomID != roomId) roomInfo
            else {
                val retained = roomInfo.scheduleAttendees.filter { it.userID !in leftIdSet }
                roomInfo.copy(
                    scheduleAttendees = store.mergeUsers(retained, joinedUserList)
                )
            }
        }
    }
}
