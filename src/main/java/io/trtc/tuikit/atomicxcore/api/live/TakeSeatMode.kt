/*
 * Seat-taking mode keyed by an integer code; parse returns FREE for any code but 0 or 1, so
 * parse(-1) gives FREE.
 */
package io.trtc.tuikit.atomicxcore.api.live

enum class TakeSeatMode(val value: Int) {
    FREE(0),
    APPLY(1);

    companion object {
        private val valueMap = values().associateBy { status -> status.value }

        @JvmStatic
        fun parse(value: Int): TakeSeatMode {
            return valueMap[value] ?: FREE
        }
    }
}
