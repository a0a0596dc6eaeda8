/*
 * Names which feature holds device focus, each tied to a lowercase string.
 */
package io.trtc.tuikit.atomicxcore.api.device

enum class DeviceFocusOwner(val value: String) {
    CALL("call"),
    LIVE("live"),
    Room("room"),
    NONE("none");

    companion object {
        private val valueMap = entries.associateBy { it.value }

        /**
         * Lookup is exact and case-sensitive, so "Call" or "calls" yields NONE.
         */
        @JvmStatic
        fun parse(value: String): DeviceFocusOwner =
            valueMap[value] ?: NONE
    }
}
