/*
 * Enumerates audio output routes, speaker or earpiece, by integer code.
 */
package io.trtc.tuikit.atomicxcore.api.device

enum class AudioRoute(val value: Int) {
    SPEAKERPHONE(0),
    EARPIECE(1);

    companion object {
        private val valueMap = entries.associateBy { it.value }

        /**
         * Any other code parses as SPEAKERPHONE.
         */
        @JvmStatic
        fun parse(value: Int): AudioRoute = valueMap[value] ?: SPEAKERPHONE
    }
}
