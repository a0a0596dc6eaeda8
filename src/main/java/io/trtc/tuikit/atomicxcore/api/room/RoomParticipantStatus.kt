/*
 * Pairs each participant status with an integer code and turns codes back into statuses.
 */
package io.trtc.tuikit.atomicxcore.api.room

enum class RoomParticipantStatus(val value: Int) {
    SCHEDULED(1),
    IN_CALLING(2),
    CALL_TIMEOUT(3),
    CALL_REJECTED(4),
    IN_ROOM(5);

    companion object {
        private val valueMap = values().associateBy(RoomParticipantStatus::value)

        @JvmStatic
        fun parse(value: Int): RoomParticipantStatus {
            // A code with no matching entry, such as 0 or 6, yields SCHEDULED rather than null or
            // an exception.
            return valueMap[value] ?: SCHEDULED
        }
    }
}
