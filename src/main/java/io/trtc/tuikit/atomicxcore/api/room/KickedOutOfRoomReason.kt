package io.trtc.tuikit.atomicxcore.api.room

/**
 * Kicked out of room reason
 */
enum class KickedOutOfRoomReason(val value: Int) {
    /** Kicked by admin */
    KICKED_BY_ADMIN(0),
    /** Replaced by another device */
    REPLACED_BY_ANOTHER_DEVICE(1),
    /** Kicked by server */
    KICKED_BY_SERVER(2),
    /** Connection timeout */
    CONNECTION_TIMEOUT(3),
    /** Invalid status on reconnect */
    INVALID_STATUS_ON_RECONNECT(4),
    /** Room limit exceeded */
    ROOM_LIMIT_EXCEEDED(5);

    /**
     * Built once from values(), so each code maps to its entry. parse never returns null: an
     * unknown code such as 9 becomes KICKED_BY_ADMIN, so callers cannot tell a bad code from a
     * real admin kick.
     */
    companion object {
        private val valueMap = values().associateBy { it.value }
        @JvmStatic
        fun parse(value: Int) = valueMap[value] ?: KICKED_BY_ADMIN
    }
}
