/*
 * Replaces the store's message list with a fetched page and emits FetchMessages when the page is
 * not empty, then reports success. SDK errors go straight to the wrapper.
 */
package io.trtc.tuikit.atomicxcore.impl.message

import com.tencent.imsdk.v2.V2TIMMessage
import com.tencent.imsdk.v2.V2TIMValueCallback
import io.trtc.tuikit.atomicxcore.api.message.MessageEvent
import io.trtc.tuikit.atomicxcore.api.message.MessageFetchOption
import io.trtc.tuikit.atomicxcore.impl.common.ImMessageConverter

internal class MessageFetchCallback(
    private val handler: CompletionHandlerWrapper,
    private val store: MessageListStoreImpl,
    private val fetchOption: MessageFetchOption,
) : V2TIMValueCallback<List<V2TIMMessage>> {

    override fun onError(code: Int, desc: String?) {
        handler.onFailure(code, desc ?: "")
    }

    override fun onSuccess(messages: List<V2TIMMessage>?) {
        // A null list is reported as failure -1 and leaves the store unchanged.
        if (messages == null) {
            handler.onFailure(-1, "Download failed")
            return
        }

        val messagesInternal = messages.map { ImMessageConverter.convertToMessageInfo(it) }

        // The list is replaced, not merged, so the earlier messages are dropped, and an empty page
        // empties the list.
        store.messageListFlow.value = messagesInternal

        if (messagesInternal.isNotEmpty()) {
            store.emitEvent(MessageEvent.FetchMessages(messagesInternal, fetchOption.direction))
        }

        handler.onSuccess()
    }
}
