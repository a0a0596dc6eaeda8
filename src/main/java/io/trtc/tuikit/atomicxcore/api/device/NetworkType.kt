/*
 * Pairs each connection kind with an integer code and parses codes back.
 */
package io.trtc.tuikit.atomicxcore.api.device

enum class NetworkType(val value: Int) {
    UNKNOWN(0),
    WIFI(1),
    CELLULAR(2);

    companion object {
        private val valueMap = entries.associateBy { it.value }

        /**
         * Unknown codes, such as 3, yield UNKNOWN.
         */
        @JvmStatic
        fun parse(value: Int): NetworkType = valueMap[value] ?: UNKNOWN
    }
}
