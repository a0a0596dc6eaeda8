package io.trtc.tuikit.atomicxcore.api.view

/**
 * Levels are ordered from Mute (0) to Peak (4), and each value is the wire integer used by parse.
 */
enum class VolumeLevel(val value: Int) {
    Mute(0),
    Low(1),
    Medium(2),
    High(3),
    Peak(4);

    companion object {
        private val valueMap: Map<Int, VolumeLevel> = values().associateBy { it.value }

        /**
         * Parse [value] to [VolumeLevel]. Returns [Low] when [value] is unknown.
         */
        @JvmStatic
        fun parse(value: Int): VolumeLevel {
            // The fallback is Low, not Mute.
            return valueMap[value] ?: Low
        }
    }
}
