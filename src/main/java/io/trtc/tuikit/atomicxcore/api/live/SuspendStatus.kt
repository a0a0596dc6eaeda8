/*
 * Maps integer codes to suspension states; parse returns NONE for any unknown code, so parse(5)
 * gives NONE.
 */
package io.trtc.tuikit.atomicxcore.api.live

enum class SuspendStatus(val value: Int) {
    NONE(0),
    IN_BACKGROUND(1),
    IN_CALLING(2);

    companion object {
        private val valueMap = entries.associateBy { status -> status.value }

        @JvmStatic
        fun parse(value: Int): SuspendStatus {
            return valueMap[value] ?: NONE
        }
    }
}
