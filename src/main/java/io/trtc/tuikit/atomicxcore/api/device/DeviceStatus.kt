package io.trtc.tuikit.atomicxcore.api.device

/**
 * Represents the on/off status of a hardware device (microphone, camera, or screen capture).
 */
enum class DeviceStatus(val value: Int) {
    /** The device is closed or inactive. */
    OFF(0),

    /** The device is open and in use. */
    ON(1);

    /**
     * Lookup from the integer code to the enum constant, built once from every entry so parse
     * stays in step with the declared values.
     */
    companion object {
        private val valueMap = entries.associateBy(DeviceStatus::value)

        /**
         * Any code other than 0 or 1 falls back to OFF rather than throwing.
         */
        @JvmStatic
        fun parse(value: Int): DeviceStatus = valueMap[value] ?: OFF
    }
}
