/*
 * Defines the public operations on a conversation list and exposes their results through
 * conversationListState. Callers obtain an instance from create, which returns
 * ConversationListStoreImpl. Every operation takes an optional CompletionHandler that defaults to
 * null.
 */
package io.trtc.tuikit.atomicxcore.api.conversation

import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import io.trtc.tuikit.atomicxcore.impl.conversation.ConversationListStoreImpl

abstract class ConversationListStore {

    companion object {

        @JvmStatic
        fun create(): ConversationListStore = ConversationListStoreImpl()
    }

    abstract val conversationListState: ConversationListState

    abstract fun getConversationTotalUnreadCount(completion: CompletionHandler? = null)

    abstract fun fetchConversationList(
        option: ConversationFetchOption,
        completion: CompletionHandler? = null
    )

    /**
     * This method takes no option, so it relies on state kept by the implementation rather than on
     * anything the caller passes.
     */
    abstract fun fetchMoreConversationList(completion: CompletionHandler? = null)

    abstract fun clearConversationUnreadCount(conversationID: String, completion: CompletionHandler? = null)

    abstract fun fetchConversationInfo(conversationID: String, completion: CompletionHandler? = null)

    abstract fun pinConversation(conversationID: String, pin: Boolean, completion: CompletionHandler? = null)

    abstract fun muteConversation(conversationID: String, mute: Boolean, completion: CompletionHandler? = null)

    abstract fun deleteConversation(conversationID: String, completion: CompletionHandler? = null)

    abstract fun clearConversationMessages(conversationID: String, completion: CompletionHandler? = null)

    abstract fun setConversationDraft(conversationID: String, draft: String?, completion: CompletionHandler? = null)

    /**
     * One mark type is applied to every ID in the list in a single call, with enable passed
     * alongside it.
     */
    abstract fun markConversation(
        conversationIDList: List<String>,
        markType: ConversationMarkType,
        enable: Boolean,
        completion: CompletionHandler? = null
    )

}
