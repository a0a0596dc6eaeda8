package io.trtc.tuikit.atomicxcore.api.room

/**
 * Participant role in a room
 */
enum class ParticipantRole(val value: Int) {
    /** Room owner */
    OWNER(0),
    /** Room admin */
    ADMIN(1),
    /** General user */
    GENERAL_USER(2);

    /**
     * Lookup by integer code. Unknown codes default to GENERAL_USER, the least privileged role.
     */
    companion object {
        private val valueMap = values().associateBy { it.value }
        @JvmStatic
        fun parse(value: Int) = valueMap[value] ?: GENERAL_USER
    }
}
