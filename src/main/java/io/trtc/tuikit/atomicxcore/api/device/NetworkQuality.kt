/*
 * Ranks network quality by integer code, EXCELLENT 1 through DOWN 6, with 0 as UNKNOWN.
 */
package io.trtc.tuikit.atomicxcore.api.device

enum class NetworkQuality(val value: Int) {
    UNKNOWN(0),
    EXCELLENT(1),
    GOOD(2),
    POOR(3),
    BAD(4),
    VERY_BAD(5),
    DOWN(6);

    companion object {
        private val valueMap = entries.associateBy { it.value }

        /**
         * Unmatched codes, like 7, map to UNKNOWN.
         */
        @JvmStatic
        fun parse(value: Int): NetworkQuality = valueMap[value] ?: UNKNOWN
    }
}
