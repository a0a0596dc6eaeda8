/*
 * Holds search settings; by default keywords match with OR, cloud search is off, the search type
 * joins Friend, Message, Group and GroupMember, the count is 20, and no user, group member or
 * message filter is set.
 */
package io.trtc.tuikit.atomicxcore.api.search

data class SearchOption(
    var keywordListMatchType: KeywordListMatchType = KeywordListMatchType.OR,
    var isCloudSearch: Boolean = false,
    var searchType: SearchType = SearchType.Friend.or(SearchType.Message).or(SearchType.Group).or(SearchType.GroupMember),
    var searchCount: Int = 20,
    var userFilter: UserSearchFilter? = null,
    var groupMemberFilter: GroupMemberSearchFilter? = null,
    var messageFilter: MessageSearchFilter? = null
)
