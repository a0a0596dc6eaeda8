/*
 * Pairs each co-host layout template with an integer code, and turns a code back into a template
 * through a lookup map built from all entries.
 */
package io.trtc.tuikit.atomicxcore.api.live

import kotlin.jvm.JvmStatic

enum class CoHostLayoutTemplate(val value: Int) {
    /**
     * Voice room connection layout.
     */
    HOST_VOICE_CONNECTION(2),
    /**
     * Video room dynamic grid layout.
     */
    HOST_DYNAMIC_GRID(600),

    HOST_DYNAMIC_1V6(601),

    HOST_VIDEO_LEFT_FOCUS_9_SEATS(602),

    HOST_VIDEO_UNIFORM_GRID_9_SEATS(603),
    ;

    companion object {
        private val valueMap = entries.associateBy { it.value }
        @JvmStatic
        fun parse(value: Int): CoHostLayoutTemplate {
            // A code with no entry, such as 1, yields HOST_VOICE_CONNECTION instead of failing.
            return valueMap[value] ?: HOST_VOICE_CONNECTION
        }
    }
}
