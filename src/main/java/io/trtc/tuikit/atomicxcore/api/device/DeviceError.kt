/*
 * Maps integer device error codes to named cases, each carrying its code.
 */
package io.trtc.tuikit.atomicxcore.api.device

enum class DeviceError(val value: Int) {
    NO_ERROR(0),
    NO_DEVICE_DETECTED(1),
    NO_SYSTEM_PERMISSION(2),
    NOT_SUPPORT_CAPTURE(3),
    OCCUPIED_ERROR(4),
    UNKNOWN_ERROR(5);

    companion object {
        private val valueMap = entries.associateBy { it.value }

        /**
         * The lookup map is built once from entries; unmapped codes such as 9 or -1 fall back to
         * UNKNOWN_ERROR.
         */
        @JvmStatic
        fun parse(value: Int): DeviceError =
            valueMap[value] ?: UNKNOWN_ERROR
    }
}
