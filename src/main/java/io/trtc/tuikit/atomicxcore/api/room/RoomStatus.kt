/*
 * Maps integer codes to room statuses, and parse returns SCHEDULED for any unknown code.
 */
package io.trtc.tuikit.atomicxcore.api.room

enum class RoomStatus(val value: Int) {
    SCHEDULED(1),
    RUNNING(2);

    companion object {
        private val valueMap = entries.associateBy { it.value }

        @JvmStatic
        fun parse(value: Int): RoomStatus = valueMap[value] ?: SCHEDULED
    }
}
