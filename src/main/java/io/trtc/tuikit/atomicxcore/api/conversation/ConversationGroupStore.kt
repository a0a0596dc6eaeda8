/*
 * Defines the abstract API for managing conversation groups: fetching them, creating, deleting and
 * renaming them, and adding or removing conversations by ID. Results are reported through an
 * optional CompletionHandler, and state is read from conversationGroupState.
 */
package io.trtc.tuikit.atomicxcore.api.conversation

import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import io.trtc.tuikit.atomicxcore.impl.conversation.ConversationGroupStoreImpl

abstract class ConversationGroupStore {

    abstract val conversationGroupState: ConversationGroupState

    abstract fun fetchGroupList(completion: CompletionHandler? = null)

    abstract fun createGroup(groupName: String, conversationIDList: List<String>, completion: CompletionHandler? = null)

    abstract fun deleteGroup(groupName: String, completion: CompletionHandler? = null)

    abstract fun renameGroup(oldName: String, newName: String, completion: CompletionHandler? = null)

    abstract fun addConversationsToGroup(groupName: String, conversationIDList: List<String>, completion: CompletionHandler? = null)

    abstract fun deleteConversationsFromGroup(groupName: String, conversationIDList: List<String>, completion: CompletionHandler? = null)

    companion object {
        // Lets Java callers write ConversationGroupStore.create() without going through Companion.
        @JvmStatic
        fun create(): ConversationGroupStore {
            // Each call constructs a new instance.
            return ConversationGroupStoreImpl()
        }
    }
}
