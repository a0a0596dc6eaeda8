/*
 * The list starts with fetchConversationList, which saves the filter and page size and restarts at
 * cursor 0, then hands the first page to ConversationListFetchCallback. fetchMoreConversationList
 * reuses that filter, page size and nextCursor to add the following pages.
 * ConversationListListener, which is given this store, applies live SDK changes.
 * fetchConversationInfo sends a single refreshed conversation through the same listener path.
 * Operations on single conversations pass only their result to the caller; the list itself changes
 * through the listener.
 */
package io.trtc.tuikit.atomicxcore.impl.conversation

import android.os.Handler
import android.os.Looper
import com.tencent.imsdk.v2.V2TIMConversation
import com.tencent.imsdk.v2.V2TIMConversationListFilter
import com.tencent.imsdk.v2.V2TIMConversationOperationResult
import com.tencent.imsdk.v2.V2TIMConversationResult
import com.tencent.imsdk.v2.V2TIMManager
import com.tencent.imsdk.v2.V2TIMValueCallback
import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import io.trtc.tuikit.atomicxcore.api.conversation.ConversationFetchOption
import io.trtc.tuikit.atomicxcore.api.conversation.ConversationInfo
import io.trtc.tuikit.atomicxcore.api.conversation.ConversationListFilter
import io.trtc.tuikit.atomicxcore.api.conversation.ConversationListState
import io.trtc.tuikit.atomicxcore.api.conversation.ConversationListStore
import io.trtc.tuikit.atomicxcore.api.conversation.ConversationMarkType
import io.trtc.tuikit.atomicxcore.api.conversation.ConversationType
import io.trtc.tuikit.atomicxcore.api.conversation.ReceiveMessageOpt
import io.trtc.tuikit.atomicxcore.impl.common.AtomicMetrics
import io.trtc.tuikit.atomicxcore.impl.common.DataReport
import io.trtc.tuikit.atomicxcore.impl.common.WeakConversationListener
import io.trtc.tuikit.atomicxcore.impl.message.MessageCompletionCallback
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * The conversation list: pages of conversations (all, or those a filter takes), the total unread
 * count, and the operations on single conversations. A conversation listener keeps it live; unread
 * count changes reach the state at most once per 100 ms.
 */
internal class ConversationListStoreImpl : ConversationListStore() {

    /**
     * Not private, so the listener and fetch callbacks can write it; fetchMoreConversationList
     * keeps it sorted by ConversationOrderComparator.
     */
    val conversationListFlow = MutableStateFlow<List<ConversationInfo>>(emptyList())
    /**
     * True while the SDK reports the last page as not finished.
     */
    val hasMoreFlow = MutableStateFlow(false)
    /**
     * Written only by refreshRunnable and getConversationTotalUnreadCount; callers see it
     * read-only through conversationListState.
     */
    private val totalUnreadCountFlow = MutableStateFlow(0L)

    /** Where the next page starts (V2TIMConversationResult.nextSeq of the last page). */
    var nextCursor = 0L

    /** The filter of the last fetch; null lists every conversation. */
    var filter: ConversationListFilter? = null
    /**
     * 100 until the first fetchConversationList replaces it with option.count;
     * fetchMoreConversationList reuses the same size.
     */
    private var pageCount = 100

    /** The latest count the listener heard, moved into the state by refreshRunnable. */
    var totalUnreadCount = 0L

    /** A refresh is pending. */
    var loading = false
    /**
     * Runs refreshRunnable on the main thread.
     */
    val mainHandler = Handler(Looper.getMainLooper())
    /**
     * It reads totalUnreadCount when it runs, not when it is posted, so only the newest count
     * reaches the flow. Clearing loading marks that no refresh is pending.
     */
    val refreshRunnable = Runnable {
        totalUnreadCountFlow.value = totalUnreadCount
        loading = false
    }

    /**
     * The store holds the listener in this field; init registers it with the SDK only through a
     * WeakConversationListener.
     */
    private val conversationListener = ConversationListListener(this)

    /**
     * Exposes read-only views of the three flows, so state can only change through this store.
     */
    override val conversationListState = ConversationListState(
        conversationList = conversationListFlow.asStateFlow(),
        hasMoreConversation = hasMoreFlow.asStateFlow(),
        totalUnreadCount = totalUnreadCountFlow.asStateFlow(),
    )

    /**
     * Registering at construction lets SDK change events reach the store even before any fetch.
     */
    init {
        V2TIMManager.getConversationManager().addConversationListener(WeakConversationListener(conversationListener))
    }

    /**
     * This writes the count straight into the flow, bypassing refreshRunnable. On error the state
     * keeps its old value.
     */
    override fun getConversationTotalUnreadCount(completion: CompletionHandler?) {
        val callback = object : V2TIMValueCallback<Long> {
            override fun onSuccess(count: Long) {
                totalUnreadCount = count
                totalUnreadCountFlow.value = count
                completion?.onSuccess()
            }

            override fun onError(code: Int, desc: String?) {
                completion?.onFailure(code, desc ?: "Unknown error")
            }
        }
        // Uses the filter saved by the last fetchConversationList, so the count covers the same
        // conversations as the list.
        val v2Filter = filter?.let { toV2Filter(it) }
        if (v2Filter == null) {
            V2TIMManager.getConversationManager().getTotalUnreadMessageCount(callback)
        } else {
            V2TIMManager.getConversationManager().getUnreadMessageCountByFilter(v2Filter, callback)
        }
    }

    /**
     * Each call starts a new list at cursor 0 and overwrites the filter and page size that later
     * fetchMoreConversationList calls rely on.
     */
    override fun fetchConversationList(option: ConversationFetchOption, completion: CompletionHandler?) {
        DataReport.reportAtomicMetrics(AtomicMetrics.CONVERSATION_LIST)
        filter = option.filter
        pageCount = option.count
        val v2Filter = option.filter?.let { toV2Filter(it) }
        if (v2Filter == null) {
            // Without a filter, the first page comes from the plain conversation list.
            V2TIMManager.getConversationManager().getConversationList(0, pageCount, ConversationListFetchCallback(this, completion))
        } else {
            // The listener hears onUnreadMessageCountChangedByFilter only for a subscribed filter.
            V2TIMManager.getConversationManager().subscribeUnreadMessageCountByFilter(v2Filter)
            // With a filter, the first page comes from the filtered query using the same V2 filter
            // that was just subscribed.
            V2TIMManager.getConversationManager().getConversationListByFilter(
                v2Filter, 0, pageCount, ConversationListFetchCallback(this, completion)
            )
        }
    }

    /**
     * Before any fetchConversationList, this starts at cursor 0 with a page of 100 and no filter.
     */
    override fun fetchMoreConversationList(completion: CompletionHandler?) {
        val callback = object : V2TIMValueCallback<V2TIMConversationResult> {
            override fun onSuccess(result: V2TIMConversationResult) {
                // The page is added to the list; a conversation already in it is replaced.
                val page = result.conversationList.map { ConversationInfoConverter.toConversationInfo(it) }
                // Example: the list holds A and B, and the page holds B' and C. B is dropped and
                // the result is A, B', C, re-sorted with pinned conversations first.
                val ids = page.map { it.conversationID }.toSet()
                conversationListFlow.value = (conversationListFlow.value.filterNot { it.conversationID in ids } + page)
                    .sortedWith(ConversationOrderComparator())
                // isFinished from the SDK means no page follows, so hasMore turns false.
                hasMoreFlow.value = !result.isFinished
                // Later calls continue from the SDK's nextSeq.
                nextCursor = result.nextSeq
                completion?.onSuccess()
            }

            override fun onError(code: Int, desc: String?) {
                completion?.onFailure(code, desc ?: "Unknown error")
            }
        }
        val v2Filter = filter?.let { toV2Filter(it) }
        if (v2Filter == null) {
            V2TIMManager.getConversationManager().getConversationList(nextCursor, pageCount, callback)
        } else {
            V2TIMManager.getConversationManager().getConversationListByFilter(v2Filter, nextCursor, pageCount, callback)
        }
    }

    /**
     * Only the SDK result reaches the caller; the list is not changed here.
     */
    override fun clearConversationUnreadCount(conversationID: String, completion: CompletionHandler?) {
        V2TIMManager.getConversationManager().cleanConversationUnreadMessageCount(conversationID, MessageCompletionCallback(completion))
    }

    /**
     * Passing the single conversation to applyConversationList treats it the same way as an SDK
     * change event.
     */
    override fun fetchConversationInfo(conversationID: String, completion: CompletionHandler?) {
        V2TIMManager.getConversationManager().getConversation(conversationID, object : V2TIMValueCallback<V2TIMConversation> {
            override fun onSuccess(conversation: V2TIMConversation) {
                conversationListener.applyConversationList(listOf(ConversationInfoConverter.toConversationInfo(conversation)))
                completion?.onSuccess()
            }

            override fun onError(code: Int, desc: String?) {
                completion?.onFailure(code, desc ?: "Unknown error")
            }
        })
    }

    /**
     * Pin state in the list changes only through the listener, not here.
     */
    override fun pinConversation(conversationID: String, pin: Boolean, completion: CompletionHandler?) {
        V2TIMManager.getConversationManager().pinConversation(conversationID, pin, MessageCompletionCallback(completion))
    }

    /** Muted: messages arrive without notification (NOT_NOTIFY); unmuted: RECEIVE. */
    override fun muteConversation(conversationID: String, mute: Boolean, completion: CompletionHandler?) {
        // Any value other than true unmutes, which sets RECEIVE, not the option that was in place
        // before muting.
        val opt = if (mute) ReceiveMessageOpt.NOT_NOTIFY.value else ReceiveMessageOpt.RECEIVE.value
        // The prefix picks the SDK call and is stripped to the bare ID. For example, "c2c_123"
        // becomes the user ID "123" and "group_123" becomes the group ID "123". Any other form
        // fails with 6017 without calling the SDK.
        when {
            conversationID.startsWith("c2c_") -> V2TIMManager.getMessageManager().setC2CReceiveMessageOpt(
                listOf(conversationID.replaceFirst("c2c_", "")), opt, MessageCompletionCallback(completion)
            )
            conversationID.startsWith("group_") -> V2TIMManager.getMessageManager().setGroupReceiveMessageOpt(
                conversationID.replaceFirst("group_", ""), opt, MessageCompletionCallback(completion)
            )
            else -> completion?.onFailure(6017, "Invalid conversationID: $conversationID")
        }
    }

    /**
     * DeleteConversationCallback receives the store and the ID to handle the result.
     */
    override fun deleteConversation(conversationID: String, completion: CompletionHandler?) {
        V2TIMManager.getConversationManager().deleteConversation(
            conversationID, DeleteConversationCallback(this, completion, conversationID)
        )
    }

    /**
     * Same prefix rule as muteConversation. One-to-one and group history use different callback
     * classes, and both get the full conversationID.
     */
    override fun clearConversationMessages(conversationID: String, completion: CompletionHandler?) {
        when {
            conversationID.startsWith("c2c_") -> V2TIMManager.getMessageManager().clearC2CHistoryMessage(
                conversationID.replaceFirst("c2c_", ""), ClearHistoryCallback(conversationID, completion)
            )
            conversationID.startsWith("group_") -> V2TIMManager.getMessageManager().clearGroupHistoryMessage(
                conversationID.replaceFirst("group_", ""), ClearHistoryReportCallback(conversationID, completion)
            )
            else -> completion?.onFailure(6017, "Invalid conversationID: $conversationID")
        }
    }

    /**
     * The draft is passed as given, including null.
     */
    override fun setConversationDraft(conversationID: String, draft: String?, completion: CompletionHandler?) {
        V2TIMManager.getConversationManager().setConversationDraft(conversationID, draft, MessageCompletionCallback(completion))
    }

    override fun markConversation(
        conversationIDList: List<String>,
        markType: ConversationMarkType,
        enable: Boolean,
        completion: CompletionHandler?
    ) {
        // The SDK takes the numeric mark value and reports a separate result for each
        // conversation.
        V2TIMManager.getConversationManager().markConversation(conversationIDList, markType.value, enable,
            object : V2TIMValueCallback<List<V2TIMConversationOperationResult>> {
                // A null or empty result list counts as success. Otherwise the first non-zero
                // resultCode, in list order, is reported.
                override fun onSuccess(results: List<V2TIMConversationOperationResult>?) {
                    // The first conversation that could not be marked fails the operation.
                    val failed = results?.firstOrNull { it.resultCode != 0 }
                    if (failed != null) {
                        completion?.onFailure(failed.resultCode, failed.resultInfo ?: "Unknown error")
                    } else {
                        completion?.onSuccess()
                    }
                }

                override fun onError(code: Int, desc: String?) {
                    completion?.onFailure(code, desc ?: "Unknown error")
                }
            })
    }

    /** Whether the conversation belongs in a list fetched with the current filter. */
    fun matchesFilter(info: ConversationInfo): Boolean {
        // With no filter, every conversation matches.
        val f = filter ?: return true
        // Each clause lets the conversation through when its criterion is unset. type UNKNOWN
        // matches any type, and hasUnreadCount or hasGroupAtInfo of null or false do not restrict.
        // Example: filter markType set, conversation markList empty → false.
        return (f.type == ConversationType.UNKNOWN || info.type == f.type) &&
            (f.conversationGroup == null || f.conversationGroup in info.conversationGroupList) &&
            (f.markType == null || f.markType in info.markList) &&
            (f.hasUnreadCount != true || info.unreadCount > 0) &&
            (f.hasGroupAtInfo != true || !info.groupAtInfoList.isNullOrEmpty())
    }

    /**
     * Unset criteria become the SDK's neutral values: markType 0 and the two flags false. This
     * mirrors how matchesFilter treats null.
     */
    private fun toV2Filter(filter: ConversationListFilter) = V2TIMConversationListFilter().apply {
        conversationType = filter.type.value
        conversationGroup = filter.conversationGroup
        markType = filter.markType?.value ?: 0L
        hasUnreadCount = filter.hasUnreadCount ?: false
        hasGroupAtInfo = filter.hasGroupAtInfo ?: false
    }
}
