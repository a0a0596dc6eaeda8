/*
 * Loads a page of conversations from the SDK into the list store. It converts each item, sorts
 * with ConversationOrderComparator, replaces the current list and records paging state before
 * completing.
 */
package io.trtc.tuikit.atomicxcore.impl.conversation

import com.tencent.imsdk.v2.V2TIMConversationResult
import com.tencent.imsdk.v2.V2TIMValueCallback
import io.trtc.tuikit.atomicxcore.api.CompletionHandler

internal class ConversationListFetchCallback(
    private val store: ConversationListStoreImpl,
    private val callback: CompletionHandler?
) : V2TIMValueCallback<V2TIMConversationResult> {

    override fun onSuccess(result: V2TIMConversationResult?) {
        // A null result returns without touching the store or calling the handler.
        if (result == null) return
        
        val list = result.conversationList.map { v2Item ->
            ConversationInfoConverter.toConversationInfo(v2Item)
        }
        
        store.conversationListFlow.value = list.sortedWith(ConversationOrderComparator())
        // hasMore is the inverse of isFinished, and nextSeq becomes the cursor for the next
        // request.
        store.hasMoreFlow.value = !result.isFinished
        store.nextCursor = result.nextSeq
        
        callback?.onSuccess()
    }

    override fun onError(code: Int, desc: String?) {
        callback?.onFailure(code, desc ?: "Unknown error")
    }
}
