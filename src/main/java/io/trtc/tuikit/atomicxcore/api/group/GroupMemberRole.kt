/*
 * Maps group member roles to integer codes and back.
 */
package io.trtc.tuikit.atomicxcore.api.group

/**
 * GroupMemberRole - 群成员角色
 */
enum class GroupMemberRole(val value: Int) {
    ALL(0),
    MEMBER(200),
    ADMIN(300),
    OWNER(400);

    companion object {
        private val valueMap = entries.associateBy { it.value }

        @JvmStatic
        fun parse(value: Int): GroupMemberRole {
            // Unknown codes fall back to MEMBER, so parse(250) returns MEMBER while parse(0)
            // returns ALL.
            return valueMap[value] ?: MEMBER
        }
    }
}
