/*
 * Maps integer codes to whether an application is unhandled or was handled by another user or by
 * oneself.
 */
package io.trtc.tuikit.atomicxcore.api.group

import kotlin.jvm.JvmStatic

enum class GroupApplicationHandledStatus(val value: Int) {
    UNHANDLED(0),
    BY_OTHER(1),
    BY_MYSELF(2);

    companion object {
        private val valueMap = entries.associateBy(GroupApplicationHandledStatus::value)

        @JvmStatic
        fun parse(value: Int): GroupApplicationHandledStatus {
            // Any unmapped code, such as parse(5), yields UNHANDLED instead of throwing.
            return valueMap[value] ?: UNHANDLED
        }
    }
}
