/*
 * Maps friend application kinds to integer codes, and parse turns a code back into a constant.
 */
package io.trtc.tuikit.atomicxcore.api.contact

enum class FriendApplicationType(val value: Int) {
    RECEIVED(1),
    SENT(2),
    BOTH(3);

    companion object {
        private val valueMap = entries.associateBy { it.value }

        @JvmStatic
        fun parse(value: Int): FriendApplicationType {
            // An unknown code falls back to RECEIVED, so parse(7) gives RECEIVED.
            return valueMap[value] ?: RECEIVED
        }
    }
}
