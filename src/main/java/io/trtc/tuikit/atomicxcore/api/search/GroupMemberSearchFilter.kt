/*
 * Filter for group member searches; the group ID list defaults to empty.
 */
package io.trtc.tuikit.atomicxcore.api.search

data class GroupMemberSearchFilter(
    var groupIDList: List<String> = emptyList()
)
