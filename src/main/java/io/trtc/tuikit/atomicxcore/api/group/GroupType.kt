/*
 * GroupType maps each group type to its wire string, and parse turns such a string back into the
 * matching constant.
 */
package io.trtc.tuikit.atomicxcore.api.group

enum class GroupType(val value: String) {
    WORK("Work"),
    PUBLIC("Public"),
    MEETING("Meeting"),
    AVCHATROOM("AVChatRoom"),
    COMMUNITY("Community");

    companion object {
        @JvmStatic
        fun parse(value: String): GroupType {
            // Matching is exact and case-sensitive, so "work" or any unknown string falls back to
            // WORK.
            return valueMap[value] ?: WORK
        }

        private val valueMap: Map<String, GroupType> = entries.associateBy { it.value }
    }
}
