package io.trtc.tuikit.atomicxcore.api.message

import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import io.trtc.tuikit.atomicxcore.impl.message.MessageActionStoreImpl

/**
 * MessageActionStore - Message operations Store
 */
abstract class MessageActionStore(open val message: MessageInfo) {
    /** Message Action State */
    abstract val messageActionState: MessageActionState

    /**
     * Delete message
     */
    abstract fun deleteMessage(completion: CompletionHandler? = null)

    /**
     * Set message extensions
     */
    abstract fun setMessageExtensions(
        extensions: List<MessageExtension>,
        completion: CompletionHandler? = null
    )

    /**
     * Delete message extensions
     */
    abstract fun deleteMessageExtensions(
        keys: List<String>?,
        completion: CompletionHandler? = null
    )

    /**
     * Recall message
     */
    abstract fun recallMessage(completion: CompletionHandler? = null)

    /**
     * Pin or unpin message
     */
    abstract fun pinMessage(isPinned: Boolean, completion: CompletionHandler? = null)

    /**
     * Add message reaction
     */
    abstract fun addMessageReaction(
        reactionID: String,
        completion: CompletionHandler? = null
    )

    /**
     * Remove message reaction
     */
    abstract fun removeMessageReaction(
        reactionID: String,
        completion: CompletionHandler? = null
    )

    /**
     * Get message reaction users
     */
    abstract fun fetchMessageReactionUsers(
        reactionID: String,
        count: Int,
        completion: CompletionHandler? = null
    )

    /**
     * Get more message reaction users
     */
    abstract fun fetchMoreMessageReactionUsers(completion: CompletionHandler? = null)

    /**
     * Get message read members
     */
    abstract fun fetchMessageReadMembers(count: Int, completion: CompletionHandler? = null)

    /**
     * Get message unread members
     */
    abstract fun fetchMessageUnreadMembers(count: Int, completion: CompletionHandler? = null)

    /**
     * Get more message read or unread members
     */
    abstract fun fetchMoreMessageMembers(isRead: Boolean, completion: CompletionHandler? = null)

    /**
     * Convert voice to text
     */
    abstract fun convertVoiceToText(language: String, completion: CompletionHandler? = null)

    /**
     * Translate text
     */
    abstract fun translateText(
        sourceTextList: List<String>,
        sourceLanguage: String?,
        targetLanguage: String,
        completion: CompletionHandler? = null
    )

    companion object {
        /**
         * Create MessageActionStore
         *
         * @param message Message info
         * @return MessageActionStore instance
         */
        @JvmStatic
        fun create(message: MessageInfo): MessageActionStore {
            // Every call builds a new store bound to the given message, so state such as fetched
            // read members is not shared between two stores for the same message.
            return MessageActionStoreImpl(message)
        }
    }
}
