/*
 * Maps integer codes to a device control policy; only UNLOCK_ONLY, code 1, is defined.
 */
package io.trtc.tuikit.atomicxcore.api.live

enum class DeviceControlPolicy(val value: Int) {
    /** default value */
    UNLOCK_ONLY(1);

    companion object {
        private val valueMap = values().associateBy(DeviceControlPolicy::value)

        @JvmStatic
        fun parse(value: Int): DeviceControlPolicy {
            // Unknown codes fall back to UNLOCK_ONLY, so parse(7) yields UNLOCK_ONLY rather than
            // null.
            return valueMap[value] ?: UNLOCK_ONLY
        }
    }
}
