/*
 * Pairs each device kind with an integer code and parses codes back.
 */
package io.trtc.tuikit.atomicxcore.api.device

enum class DeviceType(val value: Int) {
    MICROPHONE(0),
    CAMERA(1),
    SCREEN_SHARE(2);

    companion object {
        private val valueMap = entries.associateBy { it.value }

        /**
         * Unknown codes, such as 5, yield MICROPHONE.
         */
        @JvmStatic
        fun parse(value: Int): DeviceType = valueMap[value] ?: MICROPHONE
    }
}
