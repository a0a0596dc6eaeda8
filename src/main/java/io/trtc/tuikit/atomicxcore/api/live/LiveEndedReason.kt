/*
 * Maps integer codes to the reasons a live session ended.
 */
package io.trtc.tuikit.atomicxcore.api.live

enum class LiveEndedReason(val value: Int) {
    ENDED_BY_HOST(1),
    ENDED_BY_SERVER(2);

    companion object {
        private val valueMap = values().associateBy { it.value }

        /**
         * Unknown codes, such as 0 or 3, fall back to ENDED_BY_HOST instead of throwing.
         */
        @JvmStatic
        fun parse(value: Int): LiveEndedReason = valueMap[value] ?: ENDED_BY_HOST
    }
}
