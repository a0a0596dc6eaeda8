/*
 * Keeps the list store in step with SDK conversation pushes. Changed and new conversations are
 * converted and merged by applyConversationList, while deletions filter by ID. Unread-count pushes
 * update totalUnreadCount and schedule a delayed refreshRunnable on mainHandler, guarded by the
 * loading flag.
 */
package io.trtc.tuikit.atomicxcore.impl.conversation

import com.tencent.imsdk.v2.V2TIMConversation
import com.tencent.imsdk.v2.V2TIMConversationListFilter
import com.tencent.imsdk.v2.V2TIMConversationListener
import io.trtc.tuikit.atomicxcore.api.conversation.ConversationInfo
import io.trtc.tuikit.atomicxcore.api.conversation.ConversationType

internal class ConversationListListener(private val store: ConversationListStoreImpl) : V2TIMConversationListener() {

    override fun onConversationChanged(conversationList: List<V2TIMConversation>) {
        val list = conversationList.map { v2Item ->
            ConversationInfoConverter.toConversationInfo(v2Item)
        }.sortedWith(ConversationOrderComparator())
        
        applyConversationList(list)
    }

    override fun onConversationDeleted(conversationIDList: List<String>) {
        // IDs absent from the list are ignored, and order is kept because removal cannot break the
        // sort.
        store.conversationListFlow.value =
            store.conversationListFlow.value.filterNot { it.conversationID in conversationIDList }
    }

    override fun onNewConversation(conversationList: List<V2TIMConversation>) {
        val list = conversationList.map { v2Item ->
            ConversationInfoConverter.toConversationInfo(v2Item)
        }.sortedWith(ConversationOrderComparator())
        
        applyConversationList(list)
    }

    override fun onTotalUnreadMessageCountChanged(totalUnreadCount: Long) {
        // The unfiltered total applies only when the store has no filter; filtered stores take
        // counts from onUnreadMessageCountChangedByFilter.
        if (store.filter == null) {
            store.totalUnreadCount = totalUnreadCount
            
            // Schedule at most one pending refresh
            if (!store.loading) {
                store.loading = true
                store.mainHandler.postDelayed(store.refreshRunnable, 100)
            }
        }
    }

    override fun onUnreadMessageCountChangedByFilter(filter: V2TIMConversationListFilter, totalUnreadCount: Long) {
        val currentFilter = store.filter ?: return
        
        // The SDK filter must equal the store's filter field by field, with store nulls read as
        // defaults: a null markType matches 0, and a null hasUnreadCount or hasGroupAtInfo matches
        // false.
        if (ConversationType.parse(filter.conversationType) == currentFilter.type &&
            filter.conversationGroup == currentFilter.conversationGroup &&
            filter.markType == (currentFilter.markType?.value ?: 0L) &&
            filter.hasUnreadCount == (currentFilter.hasUnreadCount ?: false) &&
            filter.hasGroupAtInfo == (currentFilter.hasGroupAtInfo ?: false)) {
            
            store.totalUnreadCount = totalUnreadCount
            
            if (!store.loading) {
                store.loading = true
                store.mainHandler.postDelayed(store.refreshRunnable, 100)
            }
        }
    }

    /**
     * Merges items one at a time against the live flow value, so each step sees the earlier ones.
     * For example, [A, B] with incoming B' and a new C gives [A, B', C] before the final sort.
     */
    fun applyConversationList(list: List<ConversationInfo>) {
        list.forEach { v2Item ->
            // A filtered list keeps only what its filter takes; a conversation that no longer
            // matches (e.g. unmarked) leaves it.
            if (!store.matchesFilter(v2Item)) {
                store.conversationListFlow.value =
                    store.conversationListFlow.value.filterNot { it.conversationID == v2Item.conversationID }
                return@forEach
            }
            val index = store.conversationListFlow.value.indexOfFirst { it.conversationID == v2Item.conversationID }
            if (index != -1) {
                val mutableList = store.conversationListFlow.value.toMutableList()
                mutableList[index] = v2Item
                store.conversationListFlow.value = mutableList
            } else {
                store.conversationListFlow.value = store.conversationListFlow.value + v2Item
            }
        }
        
        // Resorts once at the end, because appends land at the tail and replacements may move an
        // item's sort position.
        store.conversationListFlow.value =
            store.conversationListFlow.value.sortedWith(ConversationOrderComparator())
    }
}
