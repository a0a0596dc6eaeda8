/*
 * Declares an abstract message sender tied to one conversation ID, whose companion factory returns
 * a ConversationMessageInputStore built from that ID.
 */
package io.trtc.tuikit.atomicxcore.api.message

import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import io.trtc.tuikit.atomicxcore.impl.message.ConversationMessageInputStore

abstract class MessageInputStore(open val conversationID: String) {

    /**
     * Completion defaults to null, so callers may send without a callback.
     */
    abstract fun sendMessage(
        message: MessageInfo,
        completion: CompletionHandler? = null
    )

    companion object {
        // Lets Java call MessageInputStore.create directly instead of through Companion.
        @JvmStatic
        fun create(conversationID: String): MessageInputStore {
            return ConversationMessageInputStore(conversationID)
        }
    }
}
