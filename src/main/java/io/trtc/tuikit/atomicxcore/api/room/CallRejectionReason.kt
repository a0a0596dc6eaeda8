package io.trtc.tuikit.atomicxcore.api.room

/**
 * Room call rejection reason
 */
enum class CallRejectionReason(val value: Int) {
    /** Rejected */
    REJECTED(0),
    /** In other room */
    IN_OTHER_ROOM(1);

    /**
     * Maps raw integers back to entries; any value without a matching entry parses as REJECTED
     * rather than throwing.
     */
    companion object {
        private val valueMap = values().associateBy { it.value }
        @JvmStatic
        fun parse(value: Int) = valueMap[value] ?: REJECTED
    }
}
