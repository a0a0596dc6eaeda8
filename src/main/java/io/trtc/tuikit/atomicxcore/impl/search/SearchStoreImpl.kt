/*
 * Runs keyword searches against the IM SDK for users, friends, groups, group members and messages,
 * and publishes each kind's results, total count and has-more flag through the read-only flows in
 * searchState. search() validates its input, stores the keywords and option, clears the state of
 * each requested type, and then runs the per-type searches one after another in a single coroutine
 * on the main dispatcher before reporting completion. Each per-type method wraps an SDK callback
 * in suspendCoroutine and maps SDK objects into the API models. It then replaces or appends to its
 * flow, depending on whether its cursor was empty when the call began. searchMore reuses the
 * stored option for one type, so search must be called first. Paging state lives in the cursor
 * fields, which these methods read before the SDK call and overwrite when results arrive.
 */
package io.trtc.tuikit.atomicxcore.impl.search

import com.tencent.imsdk.v2.V2TIMConversation
import com.tencent.imsdk.v2.V2TIMFriendInfoResult
import com.tencent.imsdk.v2.V2TIMFriendSearchParam
import com.tencent.imsdk.v2.V2TIMGroupInfo
import com.tencent.imsdk.v2.V2TIMGroupMemberInfoResult
import com.tencent.imsdk.v2.V2TIMGroupMemberSearchParam
import com.tencent.imsdk.v2.V2TIMGroupSearchMembersResult
import com.tencent.imsdk.v2.V2TIMGroupSearchParam
import com.tencent.imsdk.v2.V2TIMGroupSearchResult
import com.tencent.imsdk.v2.V2TIMManager
import com.tencent.imsdk.v2.V2TIMMessageSearchParam
import com.tencent.imsdk.v2.V2TIMMessageSearchResult
import com.tencent.imsdk.v2.V2TIMMessageSearchResultItem
import com.tencent.imsdk.v2.V2TIMUserSearchParam
import com.tencent.imsdk.v2.V2TIMUserSearchResult
import com.tencent.imsdk.v2.V2TIMValueCallback
import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import io.trtc.tuikit.atomicxcore.api.group.GroupJoinOption
import io.trtc.tuikit.atomicxcore.api.group.GroupMember
import io.trtc.tuikit.atomicxcore.api.group.GroupType
import io.trtc.tuikit.atomicxcore.api.login.AllowType
import io.trtc.tuikit.atomicxcore.api.login.Gender
import io.trtc.tuikit.atomicxcore.api.login.UserProfile
import io.trtc.tuikit.atomicxcore.api.message.MessageType
import io.trtc.tuikit.atomicxcore.api.search.FriendSearchInfo
import io.trtc.tuikit.atomicxcore.api.search.GroupSearchInfo
import io.trtc.tuikit.atomicxcore.api.search.KeywordListMatchType
import io.trtc.tuikit.atomicxcore.api.search.MessageSearchResultItem
import io.trtc.tuikit.atomicxcore.api.search.SearchOption
import io.trtc.tuikit.atomicxcore.api.search.SearchState
import io.trtc.tuikit.atomicxcore.api.search.SearchStore
import io.trtc.tuikit.atomicxcore.api.search.SearchType
import io.trtc.tuikit.atomicxcore.impl.common.AtomicMetrics
import io.trtc.tuikit.atomicxcore.impl.common.DataReport
import io.trtc.tuikit.atomicxcore.impl.common.ImMessageConverter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

class SearchStoreImpl : SearchStore() {

    /**
     * Built once in init from the private flows below, so callers can observe results while only
     * this class can change them.
     */
    override val searchState: SearchState

    /**
     * Each search type has three flows: a results flow, a total count taken from the SDK (or the
     * batch size where the SDK gives none), and a has-more flag that starts true before any search
     * has run.
     */
    private val _userResults = MutableStateFlow<List<UserProfile>>(emptyList())
    private val _userTotalCount = MutableStateFlow(0)
    /**
     * The has-more flags are internal rather than private, so code elsewhere in the module can
     * read and set them; each search method sets them from its cursor or its page math.
     */
    internal val _userHasMore = MutableStateFlow(true)

    private val _friendResults = MutableStateFlow<List<FriendSearchInfo>>(emptyList())
    private val _friendTotalCount = MutableStateFlow(0)
    internal val _friendHasMore = MutableStateFlow(true)

    private val _groupResults = MutableStateFlow<List<GroupSearchInfo>>(emptyList())
    private val _groupTotalCount = MutableStateFlow(0)
    internal val _groupHasMore = MutableStateFlow(true)

    /**
     * Keyed by group ID, so each member stays listed under the group in which it was found.
     */
    private val _groupMemberResults = MutableStateFlow<Map<String, List<GroupMember>>>(emptyMap())
    private val _groupMemberTotalCount = MutableStateFlow(0)
    internal val _groupMemberHasMore = MutableStateFlow(true)

    private val _messageResults = MutableStateFlow<List<MessageSearchResultItem>>(emptyList())
    private val _messageTotalCount = MutableStateFlow(0)
    internal val _messageHasMore = MutableStateFlow(true)

    /**
     * Null until the first valid search; searchMore refuses to run while it is null.
     */
    private var searchOption: SearchOption? = null
    /**
     * An empty cursor marks the next call as a first page, which makes the search methods replace
     * their list instead of appending to it. search() empties the cursor of each type it runs.
     * Friends have no cursor because friend search is not paged.
     */
    private var userSearchCursor: String = ""
    private var groupSearchCursor: String = ""
    private var groupMemberSearchCursor: String = ""
    /**
     * For cloud message search this holds the SDK cursor; for local search it holds the next page
     * index as decimal text, read back with toIntOrNull.
     */
    private var messageSearchCursor: String = ""

    /**
     * Last keyword list passed to a search() call that passed validation.
     */
    internal var keywordList: List<String> = emptyList()
    /**
     * The SupervisorJob keeps one failed launch from cancelling the scope, so later search or
     * searchMore calls can still launch; all work starts on the main dispatcher.
     */
    private val coroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    init {
        searchState = SearchState(
            userList = _userResults.asStateFlow(),
            userTotalCount = _userTotalCount.asStateFlow(),
            hasMoreUserList = _userHasMore.asStateFlow(),
            friendList = _friendResults.asStateFlow(),
            friendTotalCount = _friendTotalCount.asStateFlow(),
            hasMoreFriendList = _friendHasMore.asStateFlow(),
            groupList = _groupResults.asStateFlow(),
            groupTotalCount = _groupTotalCount.asStateFlow(),
            hasMoreGroupList = _groupHasMore.asStateFlow(),
            groupMemberList = _groupMemberResults.asStateFlow(),
            groupMemberTotalCount = _groupMemberTotalCount.asStateFlow(),
            hasMoreGroupMemberList = _groupMemberHasMore.asStateFlow(),
            messageResults = _messageResults.asStateFlow(),
            messageResultTotalCount = _messageTotalCount.asStateFlow(),
            hasMoreMessageResults = _messageHasMore.asStateFlow()
        )
    }

    /**
     * Metrics are reported before validation, so rejected calls are counted too. Each check
     * returns early with error 6017 before any state is touched, so a rejected call leaves earlier
     * results in place.
     */
    override fun search(keywordList: List<String>, option: SearchOption, completion: CompletionHandler?) {
        DataReport.reportAtomicMetrics(AtomicMetrics.SEARCH)
        if (keywordList.isEmpty()) {
            completion?.onFailure(6017, "Keyword list cannot be empty")
            return
        }
        // A searchType value of 0 means no type flag is set, so there is nothing to search.
        if (option.searchType.value == 0) {
            completion?.onFailure(6017, "Search type cannot be empty")
            return
        }
        if (option.searchCount == 0) {
            completion?.onFailure(6017, "Search count must be greater than 0")
            return
        }

        // The keyword list and option are replaced for all types, while the reset below clears
        // only the types requested now; results for the other types stay from the earlier search.
        this.keywordList = keywordList
        this.searchOption = option

        // Resetting the cursor to empty is what makes the next result for this type replace the
        // list rather than append to it.
        if (option.searchType.contains(SearchType.User)) {
            userSearchCursor = ""
            _userResults.value = emptyList()
            _userTotalCount.value = 0
            _userHasMore.value = true
        }
        if (option.searchType.contains(SearchType.Friend)) {
            _friendResults.value = emptyList()
            _friendTotalCount.value = 0
            _friendHasMore.value = true
        }
        if (option.searchType.contains(SearchType.Group)) {
            groupSearchCursor = ""
            _groupResults.value = emptyList()
            _groupTotalCount.value = 0
            _groupHasMore.value = true
        }
        if (option.searchType.contains(SearchType.GroupMember)) {
            groupMemberSearchCursor = ""
            _groupMemberResults.value = emptyMap()
            _groupMemberTotalCount.value = 0
            _groupMemberHasMore.value = true
        }
        if (option.searchType.contains(SearchType.Message)) {
            messageSearchCursor = ""
            _messageResults.value = emptyList()
            _messageTotalCount.value = 0
            _messageHasMore.value = true
        }

        // Turns the flag set into an ordered list, so the searches always run in the order User,
        // Friend, Group, GroupMember, Message.
        val searchTypes = mutableListOf<SearchType>().apply {
            if (option.searchType.contains(SearchType.User)) add(SearchType.User)
            if (option.searchType.contains(SearchType.Friend)) add(SearchType.Friend)
            if (option.searchType.contains(SearchType.Group)) add(SearchType.Group)
            if (option.searchType.contains(SearchType.GroupMember)) add(SearchType.GroupMember)
            if (option.searchType.contains(SearchType.Message)) add(SearchType.Message)
        }

        // The types run one at a time, each awaiting its SDK callback. The user, friend, group and
        // member searches ignore SDK errors. Only a failing message search, or an exception thrown
        // while mapping, reaches the catch and reports -1. By then the earlier types have already
        // updated their flows.
        coroutineScope.launch {
            try {
                for (type in searchTypes) {
                    searchByType(keywordList, option, type)
                }
                completion?.onSuccess()
            } catch (e: Exception) {
                completion?.onFailure(-1, e.message ?: "Unknown error")
            }
        }
    }

    override fun searchMore(searchType: SearchType, completion: CompletionHandler?) {
        val option = searchOption
        if (option == null) {
            completion?.onFailure(6017, "Please call search first")
            return
        }

        // bitCount accepts exactly one set flag: a value with both the User and Group bits has a
        // bit count of 2 and is rejected, as is a value of 0.
        if (searchType.value == 0 || Integer.bitCount(searchType.value) != 1) {
            completion?.onFailure(6017, "searchMore only supports single search type")
            return
        }

        // Uses the keywords of the last search, and fetches only while that type has more.
        coroutineScope.launch { SearchMoreCoroutine(searchType, this@SearchStoreImpl, option, completion)() }
    }

    /**
     * Dispatches one type to its search method. Friend search takes only the keywords, so
     * searchCount, the filters and the cloud flag do not apply to it.
     */
    private suspend fun searchByType(
        keywordList: List<String>,
        option: SearchOption,
        type: SearchType
    ) {
        when (type) {
            SearchType.User -> searchUsers(keywordList, option)
            SearchType.Friend -> searchFriends(keywordList)
            SearchType.Group -> searchGroups(keywordList, option)
            SearchType.GroupMember -> searchGroupMembers(keywordList, option)
            SearchType.Message -> searchMessages(keywordList, option)
        }
    }

    /**
     * Cloud user search, paged by userSearchCursor. An SDK error or a null result resumes without
     * touching state, so the previous results, count and has-more flag stay as they were.
     */
    internal suspend fun searchUsers(keywordList: List<String>, option: SearchOption) =
        suspendCoroutine<Unit> { continuation ->
            val param = V2TIMUserSearchParam().apply {
                this.keywordList = keywordList
                // Gender and minBirthday are copied whenever a filter is present; maxBirthday is
                // set only when it is non-null, converted to Int.
                option.userFilter?.let { filter ->
                    filter.gender.let { gender -> this.gender = gender.value }
                    filter.minBirthday.let { minBirthday -> this.minBirthday = minBirthday }
                    filter.maxBirthday?.let { maxBirthday -> this.maxBirthday = maxBirthday.toInt() }
                }
                this.searchCount = option.searchCount
                this.searchCursor = userSearchCursor
            }

            V2TIMManager.getInstance().searchUsers(param, object : V2TIMValueCallback<V2TIMUserSearchResult> {
                override fun onSuccess(result: V2TIMUserSearchResult?) {
                    if (result == null) {
                        continuation.resume(Unit)
                        return
                    }

                    // Must be read before the cursor is overwritten: an empty cursor here means
                    // this response is the first page.
                    val isFirstSearch = userSearchCursor.isEmpty()
                    // A null cursor from the SDK becomes empty, which ends paging for this type.
                    userSearchCursor = result.searchCursor ?: ""

                    // Null SDK string fields become empty strings, and a null item list becomes an
                    // empty page.
                    val searchResults = result.userSearchResultItems?.map { item ->
                        UserProfile(
                            userID = item.userInfo.userID ?: "",
                            nickname = item.userInfo.nickName ?: "",
                            gender = Gender.parse(item.userInfo.gender),
                            avatarURL = item.userInfo.faceUrl ?: "",
                            selfSignature = item.userInfo.selfSignature ?: "",
                            birthday = item.userInfo.birthday,
                            allowType = AllowType.parse(item.userInfo.allowType)
                        )
                    } ?: emptyList()

                    if (isFirstSearch) {
                        _userResults.value = searchResults
                    } else {
                        _userResults.value = _userResults.value + searchResults
                    }

                    _userTotalCount.value = result.totalCount
                    // More pages exist exactly when the SDK returned a non-empty cursor. Example:
                    // a first page of 20 with a cursor gives 20 results and hasMore true; a later
                    // page with no cursor appends its results and sets hasMore to false.
                    _userHasMore.value = userSearchCursor.isNotEmpty()

                    continuation.resume(Unit)
                }

                override fun onError(code: Int, desc: String?) {
                    continuation.resume(Unit)
                }
            })
        }

    /**
     * Friend search returns every hit in one response, matching the keywords against user ID,
     * nickname and remark. The list is always replaced, the total is the size of that list, and
     * has-more is set to false, so paging never continues for friends. SDK errors leave state
     * unchanged.
     */
    private suspend fun searchFriends(keywordList: List<String>) =
        suspendCoroutine<Unit> { continuation ->
            val param = V2TIMFriendSearchParam().apply {
                this.keywordList = keywordList
                this.isSearchUserID = true
                this.isSearchNickName = true
                this.isSearchRemark = true
            }

            V2TIMManager.getFriendshipManager().searchFriends(param, object : V2TIMValueCallback<List<V2TIMFriendInfoResult>> {
                override fun onSuccess(result: List<V2TIMFriendInfoResult>?) {
                    if (result == null) {
                        continuation.resume(Unit)
                        return
                    }

                    val searchResults = result.map { item ->
                        FriendSearchInfo(
                            userID = item.friendInfo.userID ?: "",
                            friendRemark = item.friendInfo.friendRemark,
                            userInfo = UserProfile(
                                userID = item.friendInfo.userID ?: "",
                                nickname = item.friendInfo.userProfile.nickName ?: "",
                                avatarURL = item.friendInfo.userProfile.faceUrl ?: "",
                                selfSignature = item.friendInfo.userProfile.selfSignature ?: ""
                            )
                        )
                    }

                    _friendResults.value = searchResults
                    _friendTotalCount.value = searchResults.size
                    _friendHasMore.value = false

                    continuation.resume(Unit)
                }

                override fun onError(code: Int, desc: String?) {
                    continuation.resume(Unit)
                }
            })
        }

    // Groups without an ID are skipped.
    private fun toGroupSearchInfo(groupInfo: V2TIMGroupInfo): GroupSearchInfo? {
        val groupID = groupInfo.groupID ?: return null
        // Null text fields become empty strings, and the SDK's add and approve options are mapped
        // through GroupJoinOption.parse.
        return GroupSearchInfo(
            groupID = groupID,
            groupType = GroupType.parse(groupInfo.groupType ?: ""),
            groupName = groupInfo.groupName ?: "",
            memberCount = groupInfo.memberCount,
            groupAvatarURL = groupInfo.faceUrl ?: "",
            introduction = groupInfo.introduction ?: "",
            joinGroupApprovalType = GroupJoinOption.parse(groupInfo.groupAddOpt),
            inviteToGroupApprovalType = GroupJoinOption.parse(groupInfo.groupApproveOpt)
        )
    }

    /**
     * Cloud search sends count, cursor and match type, and pages with groupSearchCursor. Local
     * search instead matches the keywords against group ID and name and returns all hits at once.
     * Both paths map groups through toGroupSearchInfo, and SDK errors leave state unchanged.
     */
    internal suspend fun searchGroups(keywordList: List<String>, option: SearchOption) =
        suspendCoroutine<Unit> { continuation ->
            val param = V2TIMGroupSearchParam().apply {
                this.keywordList = keywordList
                if (option.isCloudSearch) {
                    this.searchCount = option.searchCount
                    this.searchCursor = groupSearchCursor
                    // The SDK takes the match type as an integer: OR is sent as 0 and any other
                    // value as 1.
                    this.keywordListMatchType = if (option.keywordListMatchType == KeywordListMatchType.OR) 0 else 1
                } else {
                    this.isSearchGroupID = true
                    this.isSearchGroupName = true
                }
            }

            val callback = object : V2TIMValueCallback<V2TIMGroupSearchResult> {
                override fun onSuccess(result: V2TIMGroupSearchResult?) {
                    if (result == null) {
                        continuation.resume(Unit)
                        return
                    }

                    // Read before the cursor update below, so the first cloud page replaces the
                    // list and later pages append to it.
                    val isFirstSearch = groupSearchCursor.isEmpty()
                    if (option.isCloudSearch) {
                        groupSearchCursor = result.searchCursor ?: ""
                    }

                    val searchResults = result.groupInfoList?.mapNotNull { groupInfo ->
                        toGroupSearchInfo(groupInfo)
                    } ?: emptyList()

                    if (isFirstSearch) {
                        _groupResults.value = searchResults
                    } else {
                        _groupResults.value = _groupResults.value + searchResults
                    }

                    // totalCount comes from the SDK, so it can exceed the number of groups
                    // collected so far.
                    _groupTotalCount.value = result.totalCount
                    _groupHasMore.value = groupSearchCursor.isNotEmpty()

                    continuation.resume(Unit)
                }

                override fun onError(code: Int, desc: String?) {
                    continuation.resume(Unit)
                }
            }

            // Only the cloud call uses the callback built above. The local call needs its own
            // callback because the SDK returns a plain list there.
            if (option.isCloudSearch) {
                V2TIMManager.getGroupManager().searchCloudGroups(param, callback)
            } else {
                V2TIMManager.getGroupManager().searchGroups(param, object : V2TIMValueCallback<List<V2TIMGroupInfo>> {
                    override fun onSuccess(result: List<V2TIMGroupInfo>?) {
                        if (result == null) {
                            continuation.resume(Unit)
                            return
                        }

                        val searchResults = result.mapNotNull { groupInfo ->
                            toGroupSearchInfo(groupInfo)
                        }

                        // Local results are appended instead of replaced. This relies on search()
                        // having cleared the list first; searchMore never pages a local search.
                        _groupResults.value = _groupResults.value + searchResults
                        // The count is the size of this batch. Has-more is false because local
                        // results arrive all at once.
                        _groupTotalCount.value = searchResults.size
                        _groupHasMore.value = false

                        continuation.resume(Unit)
                    }

                    override fun onError(code: Int, desc: String?) {
                        continuation.resume(Unit)
                    }
                })
            }
        }

    /**
     * Cloud member search pages with groupMemberSearchCursor; local search matches user ID,
     * nickname, remark and name card. Both paths group the SDK results into a map from group ID to
     * members, and SDK errors leave state unchanged.
     */
    internal suspend fun searchGroupMembers(keywordList: List<String>, option: SearchOption) =
        suspendCoroutine<Unit> { continuation ->
            val param = V2TIMGroupMemberSearchParam().apply {
                this.keywordList = keywordList
                option.groupMemberFilter?.let { filter ->
                    filter.groupIDList?.takeIf { it.isNotEmpty() }?.let { this.groupIDList = it }
                }
                if (option.isCloudSearch) {
                    this.searchCount = option.searchCount
                    this.searchCursor = groupMemberSearchCursor
                    // Same integer mapping of the match type as in group search.
                    this.keywordListMatchType = if (option.keywordListMatchType == KeywordListMatchType.OR) 0 else 1
                } else {
                    this.isSearchMemberUserID = true
                    this.isSearchMemberNickName = true
                    this.isSearchMemberRemark = true
                    this.isSearchMemberNameCard = true
                }
            }

            if (option.isCloudSearch) {
                V2TIMManager.getGroupManager().searchCloudGroupMembers(param, object : V2TIMValueCallback<V2TIMGroupSearchMembersResult> {
                    override fun onSuccess(result: V2TIMGroupSearchMembersResult?) {
                        if (result == null) {
                            continuation.resume(Unit)
                            return
                        }

                        // Read before the cursor is overwritten; an empty cursor means this page
                        // replaces the whole map.
                        val isFirstSearch = groupMemberSearchCursor.isEmpty()
                        groupMemberSearchCursor = result.searchCursor ?: ""

                        // Members without a group ID are gathered under one shared key, and null
                        // member fields become empty strings.
                        val searchResults = result.groupMemberInfoList?.groupBy { it.groupID ?: "" }
                            ?.mapValues { (_, members) ->
                                members.map { member ->
                                    GroupMember(
                                        userID = member.memberInfo.userID ?: "",
                                        nickname = member.memberInfo.nickName ?: "",
                                        avatarURL = member.memberInfo.faceUrl ?: "",
                                        remark = member.memberInfo.friendRemark ?: "",
                                        nameCard = member.memberInfo.nameCard ?: ""
                                    )
                                }
                            } ?: emptyMap()

                        if (isFirstSearch) {
                            _groupMemberResults.value = searchResults
                        } else {
                            // Later pages merge per group. Example: with {g1: [a]} shown and a
                            // page of {g1: [b], g2: [c]}, the result is {g1: [a, b], g2: [c]}.
                            val currentResults = _groupMemberResults.value.toMutableMap()
                            for ((groupId, members) in searchResults) {
                                val existingMembers = currentResults[groupId] ?: emptyList()
                                currentResults[groupId] = existingMembers + members
                            }
                            _groupMemberResults.value = currentResults
                        }

                        _groupMemberTotalCount.value = result.totalCount
                        _groupMemberHasMore.value = groupMemberSearchCursor.isNotEmpty()

                        continuation.resume(Unit)
                    }

                    override fun onError(code: Int, desc: String?) {
                        continuation.resume(Unit)
                    }
                })
            } else {
                V2TIMManager.getGroupManager().searchGroupMembers(param, object : V2TIMValueCallback<List<V2TIMGroupMemberInfoResult>> {
                    override fun onSuccess(result: List<V2TIMGroupMemberInfoResult>?) {
                        if (result == null) {
                            continuation.resume(Unit)
                            return
                        }

                        // Same grouping and field mapping as the cloud branch, applied to the
                        // whole local result at once.
                        val searchResults = result.groupBy { it.groupID ?: "" }
                            .mapValues { (_, members) ->
                                members.map { item ->
                                    GroupMember(
                                        userID = item.memberInfo.userID ?: "",
                                        nickname = item.memberInfo.nickName ?: "",
                                        avatarURL = item.memberInfo.faceUrl ?: "",
                                        remark = item.memberInfo.friendRemark ?: "",
                                        nameCard = item.memberInfo.nameCard ?: ""
                                    )
                                }
                            }

                        // Map addition replaces rather than merges: a group ID already present
                        // gets this batch's member list. search() has emptied the map beforehand.
                        _groupMemberResults.value = _groupMemberResults.value + searchResults
                        // The total counts members across all groups; for example, 2 in g1 and 3
                        // in g2 give 5.
                        _groupMemberTotalCount.value = searchResults.values.sumOf { it.size }
                        _groupMemberHasMore.value = false

                        continuation.resume(Unit)
                    }

                    override fun onError(code: Int, desc: String?) {
                        continuation.resume(Unit)
                    }
                })
            }
        }

    /**
     * Unlike the other searches, an SDK error here resumes with a RuntimeException, which
     * propagates to the caller instead of being ignored. The filter is copied into the param
     * before the cloud or local branch adds its paging fields.
     */
    internal suspend fun searchMessages(
        keywordList: List<String>,
        option: SearchOption
    ) {
        val param = V2TIMMessageSearchParam().apply {
            this.keywordList = keywordList
            option.messageFilter?.let { filter ->
                this.conversationID = filter.conversationID
                this.searchTimePosition = filter.searchTimePosition
                this.searchTimePeriod = filter.searchTimePeriod
                this.senderUserIDList = filter.senderUserIDList
                // Each API message type is translated to the SDK's integer type code; any other
                // type is sent as 0.
                this.messageTypeList = filter.messageTypeList?.map { messageType ->
                    when (messageType) {
                        MessageType.TEXT -> 1
                        MessageType.IMAGE -> 3
                        MessageType.VIDEO -> 5
                        MessageType.SOUND -> 4
                        MessageType.FILE -> 6
                        MessageType.FACE -> 8
                        MessageType.SYSTEM -> 9
                        MessageType.CUSTOM -> 2
                        else -> 0
                    }
                }
            }
        }

        // With a single conversation filtered, results are folded into one item across pages
        // instead of being listed per conversation.
        val hasConversationFilter = option.messageFilter?.conversationID?.isNotEmpty() == true

        if (option.isCloudSearch) {
            param.searchCount = option.searchCount
            param.searchCursor = messageSearchCursor

            // Suspends until the SDK answers. On error, the description becomes the exception
            // message, which search() passes to its failure callback, falling back to "Unknown
            // error" when it is null.
            val result = suspendCoroutine<V2TIMMessageSearchResult> { continuation ->
                V2TIMManager.getMessageManager().searchCloudMessages(param, object : V2TIMValueCallback<V2TIMMessageSearchResult> {
                    override fun onSuccess(result: V2TIMMessageSearchResult) {
                        continuation.resume(result)
                    }

                    override fun onError(code: Int, desc: String?) {
                        continuation.resumeWithException(RuntimeException(desc))
                    }
                })
            }

            // Checked after the SDK returns but before the cursor update, so the cursor as it was
            // at call time decides whether this is the first page.
            val isFirstSearch = messageSearchCursor.isEmpty()
            messageSearchCursor = result.searchCursor ?: ""

            var searchResults = result.messageSearchResultItems?.map { item ->
                toMessageSearchResultItem(item)
            } ?: emptyList()

            val totalCount = result.totalCount
            val hasMore = messageSearchCursor.isNotEmpty()

            // Conversation names and avatars are looked up for a first page, and for every page
            // when results span many conversations. Later pages of a single filtered conversation
            // skip the lookup, because updateMessageResults keeps the name and avatar of the
            // existing item.
            if (isFirstSearch || !hasConversationFilter) {
                searchResults = fillConversationInfo(searchResults)
            }

            updateMessageResults(isFirstSearch, hasConversationFilter, searchResults, totalCount, hasMore)
        } else {
            // Local search pages by index; the cursor holds the next page index.
            val currentPage = messageSearchCursor.toIntOrNull() ?: 0
            // The page size is the same searchCount that the cloud branch sends as its count.
            param.pageIndex = currentPage
            param.pageSize = option.searchCount

            val result = suspendCoroutine<V2TIMMessageSearchResult> { continuation ->
                V2TIMManager.getMessageManager().searchLocalMessages(param, object : V2TIMValueCallback<V2TIMMessageSearchResult> {
                    override fun onSuccess(result: V2TIMMessageSearchResult) {
                        continuation.resume(result)
                    }

                    override fun onError(code: Int, desc: String?) {
                        continuation.resumeWithException(RuntimeException(desc))
                    }
                })
            }

            // After search() resets the cursor, toIntOrNull finds no number and the page falls
            // back to 0, so the first local call is treated as a first page.
            val isFirstSearch = currentPage == 0

            var searchResults = result.messageSearchResultItems?.map { item ->
                toMessageSearchResultItem(item)
            } ?: emptyList()

            val totalCount = result.totalCount
            // Rounds the page count up. 25 results with a searchCount of 10 give 25 / 10 + 1 = 3
            // pages, while 20 results give exactly 2. search() rejects a count of 0, so a count it
            // accepted cannot be 0 here.
            val totalPage = if (totalCount % option.searchCount == 0) {
                totalCount / option.searchCount
            } else {
                totalCount / option.searchCount + 1
            }

            val nextPage = currentPage + 1
            // Continuing the example, page 2 gives nextPage 3, which is not below 3, so hasMore is
            // false. With 0 results, totalPage is 0 and hasMore is false at once.
            val hasMore = nextPage < totalPage
            // The cursor is always advanced, even on the last page; searchMore stops once hasMore
            // is false.
            messageSearchCursor = nextPage.toString()

            if (isFirstSearch || !hasConversationFilter) {
                searchResults = fillConversationInfo(searchResults)
            }

            updateMessageResults(isFirstSearch, hasConversationFilter, searchResults, totalCount, hasMore)
        }
    }

    /**
     * Applies one page to the message flows. A first page replaces the list. Later pages append
     * per-conversation items, or, under a conversation filter, fold into the single existing item.
     */
    private fun updateMessageResults(
        isFirstSearch: Boolean,
        hasConversationFilter: Boolean,
        searchResults: List<MessageSearchResultItem>,
        totalCount: Int,
        hasMore: Boolean
    ) {
        if (isFirstSearch) {
            _messageResults.value = searchResults
        } else if (hasConversationFilter) {
            val currentList = _messageResults.value
            // Only the first item of each list is used, since a conversation filter yields one
            // conversation. Example: 20 messages shown plus a page of 10 give one item with
            // messageCount 30. If either list is empty the list is left as it is.
            if (currentList.isNotEmpty() && searchResults.isNotEmpty()) {
                val item = currentList.first()
                val newMessageList = item.messageList + searchResults.first().messageList
                val newItem = MessageSearchResultItem(
                    conversationID = item.conversationID,
                    conversationShowName = item.conversationShowName,
                    conversationAvatarURL = item.conversationAvatarURL,
                    messageCount = item.messageCount + searchResults.first().messageCount,
                    messageList = newMessageList
                )
                _messageResults.value = listOf(newItem)
            }
        } else {
            _messageResults.value = _messageResults.value + searchResults
        }

        // The total and has-more flag are set on every path, including when the merge above was
        // skipped.
        _messageTotalCount.value = totalCount
        _messageHasMore.value = hasMore
    }

    /**
     * Converts each SDK message through ImMessageConverter; a null message list or conversation ID
     * becomes empty. The name and avatar start empty and are filled in by fillConversationInfo
     * when it runs.
     */
    private fun toMessageSearchResultItem(item: V2TIMMessageSearchResultItem): MessageSearchResultItem {
        val messages = item.messageList?.map { msg ->
            ImMessageConverter.convertToMessageInfo(msg)
        } ?: emptyList()

        return MessageSearchResultItem(
            conversationID = item.conversationID ?: "",
            conversationShowName = "",
            conversationAvatarURL = "",
            messageCount = item.messageCount,
            messageList = messages
        )
    }

    /**
     * Looks up each distinct non-empty conversation ID in one SDK call and copies showName and
     * faceUrl onto the matching items. A failed lookup resumes with an empty map, so the items
     * come back unchanged instead of failing the search. Items whose ID is empty or was not
     * returned are also left as they are.
     */
    private suspend fun fillConversationInfo(items: List<MessageSearchResultItem>): List<MessageSearchResultItem> {
        if (items.isEmpty()) return items

        val conversationIDs = items.map { it.conversationID }.filter { it.isNotEmpty() }.distinct()
        if (conversationIDs.isEmpty()) return items

        val infoMap: Map<String, V2TIMConversation> = suspendCoroutine { continuation ->
            V2TIMManager.getConversationManager().getConversationList(conversationIDs, object : V2TIMValueCallback<List<V2TIMConversation>> {
                override fun onSuccess(result: List<V2TIMConversation>?) {
                    continuation.resume(result?.associateBy { it.conversationID } ?: emptyMap())
                }

                override fun onError(code: Int, desc: String?) {
                    continuation.resume(emptyMap())
                }
            })
        }

        return items.map { item ->
            val conversation = infoMap[item.conversationID]
            if (conversation != null) {
                item.copy(
                    conversationShowName = conversation.showName ?: "",
                    conversationAvatarURL = conversation.faceUrl ?: ""
                )
            } else {
                item
            }
        }
    }
}
