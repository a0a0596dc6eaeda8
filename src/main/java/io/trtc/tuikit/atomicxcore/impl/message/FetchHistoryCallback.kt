/*
 * Converts one page of SDK messages into MessageInfo and merges it into the store's message list,
 * placing it on the side set by the fetch direction. It then emits a fetch event and updates the
 * matching has-more flag before it reports success. An OLDER page is reversed and put first, and
 * every other direction is added to the end. Errors only reach the handler, and the store stays
 * unchanged.
 */
package io.trtc.tuikit.atomicxcore.impl.message

import com.tencent.imsdk.v2.V2TIMMessage
import com.tencent.imsdk.v2.V2TIMValueCallback
import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import io.trtc.tuikit.atomicxcore.api.message.MessageEvent
import io.trtc.tuikit.atomicxcore.api.message.MessageFetchDirection
import io.trtc.tuikit.atomicxcore.api.message.MessageFetchOption
import io.trtc.tuikit.atomicxcore.api.message.MessageInfo
import io.trtc.tuikit.atomicxcore.impl.common.ImMessageConverter
import kotlinx.coroutines.flow.update

internal class FetchHistoryCallback(
    private val fetchOption: MessageFetchOption,
    private val store: MessageListStoreImpl,
    private val isLoadMore: Boolean,
    private val handler: CompletionHandler?,
) : V2TIMValueCallback<List<V2TIMMessage>> {

    override fun onSuccess(messages: List<V2TIMMessage>) {
        val internalList = mutableListOf<MessageInfo>()

        // For OLDER, the page is converted in the reverse of the SDK's order, so [m3, m2, m1]
        // becomes [m1, m2, m3].
        if (fetchOption.direction == MessageFetchDirection.OLDER) {
            val reversed = messages.reversed()
            reversed.forEach { message ->
                internalList.add(ImMessageConverter.convertToMessageInfo(message))
            }
        } else {
            messages.forEach { message ->
                internalList.add(ImMessageConverter.convertToMessageInfo(message))
            }
        }
        // OLDER rows go before the current list, and every other direction, BOTH included, goes
        // after it.
        store.messageListFlow.update { current ->
            if (fetchOption.direction == MessageFetchDirection.OLDER) {
                internalList + current
            } else {
                current + internalList
            }
        }

        if (internalList.isNotEmpty()) {
            // A load-more page emits FetchMoreMessages, which carries no direction, while a first
            // fetch emits FetchMessages with the direction.
            if (isLoadMore) {
                store.emitEvent(MessageEvent.FetchMoreMessages(internalList))
            } else {
                store.emitEvent(MessageEvent.FetchMessages(internalList, fetchOption.direction))
            }
        }

        // A full page means more may exist. With pageCount 20, a page of 20 messages gives true
        // and a page of 19 gives false. Every direction other than NEWER sets hasMoreOlder.
        val hasMore = messages.size >= fetchOption.pageCount
        if (fetchOption.direction == MessageFetchDirection.NEWER) {
            store.hasMoreNewer.value = hasMore
        } else {
            store.hasMoreOlder.value = hasMore
        }

        handler?.onSuccess()
    }

    override fun onError(code: Int, desc: String) {
        handler?.onFailure(code, desc)
    }
}
