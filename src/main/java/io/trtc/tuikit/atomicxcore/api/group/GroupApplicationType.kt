/*
 * Maps integer codes to the kind of group application: a join request, or an invitation approved
 * by the invitee or by an admin.
 */
package io.trtc.tuikit.atomicxcore.api.group

import kotlin.jvm.JvmStatic

enum class GroupApplicationType(val value: Int) {
    JOIN_APPROVED_BY_ADMIN(0),
    INVITE_APPROVED_BY_INVITEE(1),
    INVITE_APPROVED_BY_ADMIN(2);

    companion object {
        private val valueMap = entries.associateBy(GroupApplicationType::value)

        @JvmStatic
        fun parse(value: Int): GroupApplicationType {
            // Unknown codes, for example parse(9), default to JOIN_APPROVED_BY_ADMIN.
            return valueMap[value] ?: JOIN_APPROVED_BY_ADMIN
        }
    }
}
