/*
 * Applies a two-sided fetch to the store. It replaces the whole message list with messages and
 * sets both has-more flags from the sizes of the older and newer results. It emits one BOTH event
 * only when the list is not empty, and then it reports success.
 */
package io.trtc.tuikit.atomicxcore.impl.message

import io.trtc.tuikit.atomicxcore.api.message.MessageEvent
import io.trtc.tuikit.atomicxcore.api.message.MessageFetchDirection
import io.trtc.tuikit.atomicxcore.api.message.MessageFetchOption
import io.trtc.tuikit.atomicxcore.api.message.MessageInfo

internal class FetchResultUpdater(
    private val store: MessageListStoreImpl,
    private val oldResultRef: List<*>,
    private val fetchOption: MessageFetchOption,
    private val newResultRef: List<*>,
    private val messages: ArrayList<MessageInfo>,
    private val handler: CompletionHandlerWrapper,
) {

    fun update() {
        // Update pagination state
        store.hasMoreOlder.value = oldResultRef.size >= fetchOption.pageCount
        // Each side counts as having more only when it returned at least a full page.
        store.hasMoreNewer.value = newResultRef.size >= fetchOption.pageCount

        // Apply to store state
        store.messageListFlow.value = messages

        // Emit event
        if (messages.isNotEmpty()) {
            store.emitEvent(MessageEvent.FetchMessages(messages, MessageFetchDirection.BOTH))
        }

        handler.onSuccess()
    }
}
