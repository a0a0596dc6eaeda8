package io.trtc.tuikit.atomicxcore.api.room

/**
 * Result of calling a user to room
 */
enum class RoomCallResult(val value: Int) {
    /** Success */
    SUCCESS(0),
    /** User already in calling state */
    ALREADY_IN_CALLING(1),
    /** User already in room */
    ALREADY_IN_ROOM(2);

    /**
     * Unknown codes fall back to SUCCESS, so an unrecognized result reads as a successful call.
     * Codes must stay unique per entry.
     */
    companion object {
        private val valueMap = values().associateBy { it.value }
        @JvmStatic
        fun parse(value: Int) = valueMap[value] ?: SUCCESS
    }
}
