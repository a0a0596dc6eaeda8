/*
 * Holds a snapshot of a room's settings, schedule, owner, counts and all-member restrictions.
 */
package io.trtc.tuikit.atomicxcore.api.room

/**
 * Every field has a default, so RoomInfo() builds an empty standard room; only roomStatus is var
 * and can change in place, while other fields need copy().
 */
data class RoomInfo(
    val roomID: String = "",
    val roomName: String = "",
    val roomOwner: RoomUser = RoomUser(),
    val roomType: RoomType = RoomType.STANDARD,
    val participantCount: Int = 0,
    val audienceCount: Int = 0,
    val createTime: Long = 0L,
    var roomStatus: RoomStatus = RoomStatus.SCHEDULED,
    val scheduledStartTime: Long = 0L,
    val scheduledEndTime: Long = 0L,
    val startReminderInSeconds: Int = 0,
    val scheduleAttendees: List<RoomUser> = emptyList(),
    val password: String? = null,
    val isAllMicrophoneDisabled: Boolean = false,
    val isAllCameraDisabled: Boolean = false,
    val isAllMessageDisabled: Boolean = false,
    val isAllScreenShareDisabled: Boolean = false
)
