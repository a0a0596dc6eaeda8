/*
 * Holds mutable room scheduling settings with a default for every field, plus single-bit UInt
 * flags that cover three of those fields.
 */
package io.trtc.tuikit.atomicxcore.api.room

data class ScheduleRoomOptions(
    var roomName: String = "",
    var password: String = "",
    var scheduleStartTime: Long = 0,
    var scheduleEndTime: Long = 0,
    var reminderSecondsBeforeStart: Int = 0,
    var scheduleAttendees: List<String> = listOf(),
    var isAllMicrophoneDisabled: Boolean = false,
    var isAllCameraDisabled: Boolean = false,
    var isAllScreenShareDisabled: Boolean = false,
    var isAllMessageDisabled: Boolean = false
) {
    /**
     * Each flag is a distinct bit, so flags combine by OR: ROOM_NAME or SCHEDULE_END_TIME gives
     * 5u.
     */
    enum class ModifyFlag(val value: UInt) {
        ROOM_NAME(1u shl 0),
        SCHEDULE_START_TIME(1u shl 1),
        SCHEDULE_END_TIME(1u shl 2)
    }
}
