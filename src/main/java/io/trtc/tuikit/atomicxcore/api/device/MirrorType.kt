/*
 * Pairs each mirror setting with an integer code and parses codes back.
 */
package io.trtc.tuikit.atomicxcore.api.device

enum class MirrorType(val value: Int) {
    AUTO(0),
    ENABLE(1),
    DISABLE(2);

    companion object {
        private val valueMap = entries.associateBy { it.value }

        /**
         * Unknown codes, such as -1, yield AUTO.
         */
        @JvmStatic
        fun parse(value: Int): MirrorType = valueMap[value] ?: AUTO
    }
}
