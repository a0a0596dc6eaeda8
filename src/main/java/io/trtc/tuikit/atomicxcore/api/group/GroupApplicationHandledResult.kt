/*
 * Maps integer codes to a refused or agreed result for a group application.
 */
package io.trtc.tuikit.atomicxcore.api.group

import kotlin.jvm.JvmStatic

enum class GroupApplicationHandledResult(val value: Int) {
    REFUSED(0),
    AGREED(1);

    companion object {
        private val valueMap = entries.associateBy(GroupApplicationHandledResult::value)

        @JvmStatic
        fun parse(value: Int): GroupApplicationHandledResult {
            // Any unmapped code falls back to REFUSED, so parse(7) returns REFUSED instead of
            // throwing.
            return valueMap[value] ?: REFUSED
        }
    }
}
