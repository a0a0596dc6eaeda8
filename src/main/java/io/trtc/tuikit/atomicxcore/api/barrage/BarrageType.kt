/*
 * Maps barrage message kinds to integer codes and converts codes back through a lookup table built
 * once from all entries.
 */
package io.trtc.tuikit.atomicxcore.api.barrage

import kotlin.jvm.JvmStatic

enum class BarrageType(val value: Int) {
    /**
     * Plain text message
     */
    TEXT(0),

    /**
     * Custom message
     */
    CUSTOM(1);

    companion object {
        private val valueMap = BarrageType.values().associateBy { it.value }

        @JvmStatic
        fun parse(value: Int): BarrageType {
            // Unknown codes, such as 5, fall back to TEXT instead of failing.
            return valueMap[value] ?: TEXT
        }
    }
}
