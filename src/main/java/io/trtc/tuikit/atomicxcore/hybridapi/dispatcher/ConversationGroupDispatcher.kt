/*
 * Forwards the conversation group store's group list to hybrid-side events in two ways: a
 * coroutine started by startObserving sends each change, and dispatchCurrentState sends a one-off
 * snapshot. Each payload is a single-entry map keyed "groupList".
 */
package io.trtc.tuikit.atomicxcore.hybridapi.dispatcher

import io.trtc.tuikit.atomicxcore.api.conversation.ConversationGroupStore
import io.trtc.tuikit.atomicxcore.hybridapi.bridge.HybridListenerKey
import kotlinx.coroutines.launch

class ConversationGroupDispatcher(
    private val store: ConversationGroupStore,
    private val listenerKeyTemplate: HybridListenerKey,
    onEvent: (eventId: String, data: String) -> Unit
): Dispatcher(onEvent) {

    override fun startObserving() {
        observerScope.launch {
            store.conversationGroupState.groupList.collect { dispatchEvent(listenerKeyTemplate.copy(name = "groupList"), mapOf("groupList" to it)) }
        }
    }

    override fun dispatchCurrentState(key: HybridListenerKey) {
        // Any name other than "groupList" sends nothing.
        when (key.name) {
            "groupList" -> dispatchEvent(key, mapOf("groupList" to store.conversationGroupState.groupList.value))
        }
    }

    override fun stopObserving() {
        keys.clear()
    }
}
