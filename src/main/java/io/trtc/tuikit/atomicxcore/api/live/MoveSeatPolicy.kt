package io.trtc.tuikit.atomicxcore.api.live

/**
 * What moving a user to a seat does when another user already sits there.
 */
enum class MoveSeatPolicy(val value: Int) {
    ABORT_WHEN_OCCUPIED(0),
    FORCE_REPLACE(1),
    SWAP_POSITION(2);

    companion object {
        private val valueMap = values().associateBy { it.value }

        @JvmStatic
        fun parse(value: Int): MoveSeatPolicy = valueMap[value] ?: ABORT_WHEN_OCCUPIED
    }
}
