package io.trtc.tuikit.atomicxcore.api.message

import kotlinx.coroutines.flow.StateFlow

/**
 * Message List Store State
 *
 * Holds all observable state properties related to message list.
 * Obtained via [MessageListStore.messageListState].
 *
 * @see MessageListStore
 */
data class MessageListState(
    /** Current message list */
    val messageList: StateFlow<List<MessageInfo>>,

    /** Whether there are more older messages to load */
    val hasMoreOlderMessage: StateFlow<Boolean>,

    /** Whether there are more newer messages to load */
    val hasMoreNewerMessage: StateFlow<Boolean>
)
