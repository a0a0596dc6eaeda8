/*
 * Pairs each video resolution with an integer code from 1 and parses codes back.
 */
package io.trtc.tuikit.atomicxcore.api.device

enum class VideoQuality(val value: Int) {
    QUALITY_360P(1),
    QUALITY_540P(2),
    QUALITY_720P(3),
    QUALITY_1080P(4);

    companion object {
        private val valueMap = entries.associateBy { it.value }

        /**
         * Codes outside 1 to 4, including 0, fall back to QUALITY_360P.
         */
        @JvmStatic
        fun parse(value: Int): VideoQuality = valueMap[value] ?: QUALITY_360P
    }
}
