/*
 * Enumerates voice-changer presets by integer code; parse looks codes up in a map keyed by each
 * entry's value.
 */
package io.trtc.tuikit.atomicxcore.api.device

enum class AudioChangerType(val value: Int) {
    NONE(0),
    CHILD(1),
    LITTLE_GIRL(2),
    MAN(3),
    HEAVY_METAL(4),
    COLD(5),
    FOREIGNER(6),
    TRAPPED_BEAST(7),
    FATSO(8),
    STRONG_CURRENT(9),
    HEAVY_MACHINERY(10),
    ETHEREAL(11);

    companion object {
        private val valueMap = entries.associateBy { it.value }

        /**
         * Unmatched codes such as 12 return NONE.
         */
        @JvmStatic
        fun parse(value: Int): AudioChangerType = valueMap[value] ?: NONE
    }
}
