/*
 * Exposes the conversation group list as a read-only StateFlow that observers collect.
 */
package io.trtc.tuikit.atomicxcore.api.conversation

import kotlinx.coroutines.flow.StateFlow

data class ConversationGroupState(
    val groupList: StateFlow<List<String>>
)
