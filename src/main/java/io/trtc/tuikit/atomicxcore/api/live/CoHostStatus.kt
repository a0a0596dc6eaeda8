package io.trtc.tuikit.atomicxcore.api.live

import kotlin.jvm.JvmStatic

enum class CoHostStatus(val value: Int) {
    /**
     * Connected: the room is in a connected co-host session.
     */
    CONNECTED(0),

    /**
     * Disconnected: the room is not in a connected co-host session.
     */
    DISCONNECTED(1),
    ;

    companion object {
        /**
         * Keyed by the wire value rather than ordinal, so reordering entries does not change
         * parsing.
         */
        private val valueMap = entries.associateBy { it.value }
        @JvmStatic
        fun parse(value: Int): CoHostStatus {
            // Unknown integers map to DISCONNECTED, so an unrecognized status is treated as not in
            // a session.
            return valueMap[value] ?: DISCONNECTED
        }
    }
}
