package io.trtc.tuikit.atomicxcore.impl.conversation

import io.trtc.tuikit.atomicxcore.api.conversation.ConversationInfo

/**
 * Pinned conversations first, then the most recent activity (the largest orderKey) first.
 */
internal class ConversationOrderComparator : Comparator<ConversationInfo> by
    (compareByDescending<ConversationInfo> { it.isPinned }.thenByDescending { it.orderKey })
