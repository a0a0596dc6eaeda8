/*
 * Defines the chat store names as string constants and collects all nine into one set, so a name
 * can be tested with a single membership check.
 */
package io.trtc.tuikit.atomicxcore.hybridapi.bridge

object ChatHybridStores {
    const val CONTACT = "Contact"
    const val GROUP = "Group"
    const val GROUP_MEMBER = "GroupMember"
    const val CONVERSATION_GROUP = "ConversationGroup"
    const val CONVERSATION_LIST = "ConversationList"
    const val MESSAGE_ACTION = "MessageAction"
    const val MESSAGE_INPUT = "MessageInput"
    const val MESSAGE_LIST = "MessageList"
    const val SEARCH = "Search"

    /**
     * A constant added above is not in this set until it is listed here too.
     */
    val chatStoreNames: Set<String> = setOf(
        CONTACT, GROUP, GROUP_MEMBER, CONVERSATION_GROUP,
        CONVERSATION_LIST, MESSAGE_ACTION, MESSAGE_INPUT,
        MESSAGE_LIST, SEARCH
    )
}
