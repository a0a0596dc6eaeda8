/*
 * Maps the codes 0 to 2 to roles; parse turns any other code into GENERAL_USER.
 */
package io.trtc.tuikit.atomicxcore.api.live

/**
 * A user's role in a live.
 */
enum class Role(val value: Int) {
    OWNER(0),
    ADMIN(1),
    GENERAL_USER(2);

    companion object {
        private val valueMap = values().associateBy { it.value }

        @JvmStatic
        fun parse(value: Int): Role = valueMap[value] ?: GENERAL_USER
    }
}
