package io.trtc.tuikit.atomicxcore.api.live

enum class LiveKickedOutReason(val value: Int) {
    /**
     * Kicked by administrator
     */
    BY_ADMIN(0),

    /**
     * Logged in on another device
     */
    BY_LOGGED_ON_OTHER_DEVICE(1),

    /**
     * Kicked by the server
     */
    BY_SERVER(2),

    /**
     * Client network disconnected
     */
    FOR_NETWORK_DISCONNECTED(3),

    /**
     * Join room status invalid while offline
     */
    FOR_JOIN_ROOM_STATUS_INVALID_DURING_OFFLINE(4),

    /**
     * Current number of live streaming rooms exceeds the restriction
     */
    FOR_COUNT_OF_JOINED_ROOMS_EXCEED_LIMIT(5);

    companion object {
        /**
         * Built once from all constants, keyed by the numeric value rather than the ordinal.
         */
        private val valueMap = values().associateBy { it.value }

        @JvmStatic
        fun parse(value: Int): LiveKickedOutReason {
            // Any unknown code, including values added later on the sending side, falls back to
            // BY_ADMIN instead of throwing, so parse never fails.
            return valueMap[value] ?: BY_ADMIN
        }
    }
}
