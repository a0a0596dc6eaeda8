/*
 * Maps group join policies to integer codes. parse looks up a code and falls back to ANY when the
 * code is unknown.
 */
package io.trtc.tuikit.atomicxcore.api.group

enum class GroupJoinOption(value: Int) {
    FORBID(0x0),
    AUTH(0x1),
    ANY(0x2);
    val value: Int = value

    companion object {
        private val valueMap = entries.associateBy { it.value }

        @JvmStatic fun parse(value: Int): GroupJoinOption {
            return valueMap[value] ?: ANY
        }
    }
}
