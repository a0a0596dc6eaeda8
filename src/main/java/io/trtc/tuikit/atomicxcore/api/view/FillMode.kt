/*
 * Maps integer codes to fill modes: 0 is FILL, 1 is FIT.
 */
package io.trtc.tuikit.atomicxcore.api.view

/**
 * Video fill mode.
 */
enum class FillMode(val value: Int) {

    FILL(0),
    FIT(1);

    companion object {
        private val valueMap = values().associateBy { it.value }

        @JvmStatic
        fun parse(value: Int): FillMode {
            // Unknown codes, such as 5, yield FILL.
            return valueMap[value] ?: FILL
        }
    }
}
