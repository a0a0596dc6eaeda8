/*
 * Enumerates reverb presets by integer code; parse looks codes up in a map keyed by each value.
 */
package io.trtc.tuikit.atomicxcore.api.device

enum class AudioReverbType(val value: Int) {

    NONE(0),
    KTV(1),
    SMALL_ROOM(2),
    AUDITORIUM(3),
    DEEP(4),
    LOUD(5),
    METALLIC(6),
    MAGNETIC(7);

    companion object {
        private val valueMap = entries.associateBy { it.value }

        /**
         * Unknown codes, for example 8, give NONE.
         */
        @JvmStatic
        fun parse(value: Int): AudioReverbType = valueMap[value] ?: NONE
    }

}
