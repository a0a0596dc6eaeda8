/*
 * Enumerates room call states, each carrying an integer code.
 */
package io.trtc.tuikit.atomicxcore.api.room

enum class RoomCallStatus(val value: Int) {
    NONE(0),
    CALLING(1),
    TIMEOUT(2),
    REJECTED(3);

    companion object {
        /**
         * Built once from entries, so parse(2) returns TIMEOUT by a map lookup.
         */
        private val valueMap = entries.associateBy { it.value }

        // Unknown values fall back to NONE
        @JvmStatic
        fun parse(value: Int): RoomCallStatus = valueMap[value] ?: NONE
    }
}
