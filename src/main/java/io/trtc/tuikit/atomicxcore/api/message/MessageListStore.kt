package io.trtc.tuikit.atomicxcore.api.message

import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import io.trtc.tuikit.atomicxcore.impl.message.MessageListStoreImpl
import kotlinx.coroutines.flow.SharedFlow

/**
 * Message List Store for fetching and managing message list in a conversation.
 *
 * Usage:
 * ```
 * // Holding the Store instance for UI scope
 * val messageListStore = MessageListStore.create(conversationID, messageListType)
 *
 * // Collect state changes directly
 * messageListStore.messageListState.messageList.collect { list ->
 *     // Handle list changes
 * }
 * ```
 */
abstract class MessageListStore(
    /** Conversation ID */
    open val conversationID: String,

    /** Message list type */
    open val messageListType: MessageListType
) {
    // ---------- State (StateFlow) ----------

    /** All observable state properties */
    abstract val messageListState: MessageListState

    // ---------- Event (SharedFlow) ----------

    /** Message event flow */
    abstract val messageEventFlow: SharedFlow<MessageEvent>

    /**
     * Fetch message list.
     */
    abstract fun fetchMessageList(
        option: MessageFetchOption,
        completion: CompletionHandler? = null
    )

    /**
     * Fetch more messages in the list.
     */
    abstract fun fetchMoreMessageList(
        direction: MessageFetchDirection,
        completion: CompletionHandler? = null
    )

    /**
     * Delete specified messages.
     */
    abstract fun deleteMessages(
        messageList: List<MessageInfo>,
        completion: CompletionHandler? = null
    )

    /**
     * Send message read receipts.
     */
    abstract fun sendMessageReadReceipts(
        messageList: List<MessageInfo>,
        completion: CompletionHandler? = null
    )

    /**
     * Batch fetch message reactions list.
     */
    abstract fun fetchMessageReactions(
        messageList: List<MessageInfo>,
        maxUserCountPerReaction: Int,
        completion: CompletionHandler? = null
    )

    /**
     * Download message file resource.
     */
    abstract fun downloadMessageResource(
        message: MessageInfo,
        resourceType: MessageMediaFileType,
        completion: CompletionHandler? = null
    )

    /**
     * Forward messages.
     */
    abstract fun forwardMessages(
        messageList: List<MessageInfo>,
        forwardOption: MessageForwardOption,
        conversationID: String,
        completion: CompletionHandler? = null
    )

    // ---------- Companion ----------

    companion object {
        /**
         * Create a MessageListStore instance (Java-friendly)
         *
         * @param conversationID Conversation ID
         * @param messageListType Message list type
         * @return MessageListStore instance
         */
        @JvmStatic
        fun create(
            conversationID: String,
            messageListType: MessageListType
        ): MessageListStore = MessageListStoreImpl(conversationID, messageListType)
    }
}
