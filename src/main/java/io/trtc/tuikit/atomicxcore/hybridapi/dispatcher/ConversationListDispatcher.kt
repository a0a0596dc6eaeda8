/*
 * Mirrors the conversation list store's three state flows to hybrid listeners. startObserving
 * launches one collector per flow, and each collector sends every emitted value through
 * dispatchEvent under a key named after that flow. dispatchCurrentState answers a newly added key
 * with that flow's present value.
 */
package io.trtc.tuikit.atomicxcore.hybridapi.dispatcher

import io.trtc.tuikit.atomicxcore.api.conversation.ConversationListStore
import io.trtc.tuikit.atomicxcore.hybridapi.bridge.HybridListenerKey
import kotlinx.coroutines.launch

class ConversationListDispatcher(
    private val store: ConversationListStore,
    private val listenerKeyTemplate: HybridListenerKey,
    onEvent: (String, String) -> Unit
) : Dispatcher(onEvent) {

    override fun startObserving() {
        val state = store.conversationListState
        // The copy keeps the template's roomID and listenerID. When that listenerID is null, every
        // registered conversationList key in the room gets the event; otherwise only the key with
        // the same ID does.
        observerScope.launch { state.conversationList.collect { this@ConversationListDispatcher.dispatchEvent(this@ConversationListDispatcher.listenerKeyTemplate.copy(name = "conversationList"), mapOf("conversationList" to it)) } }
        observerScope.launch { state.hasMoreConversation.collect { this@ConversationListDispatcher.dispatchEvent(this@ConversationListDispatcher.listenerKeyTemplate.copy(name = "hasMoreConversation"), mapOf("hasMoreConversation" to it)) } }
        observerScope.launch { state.totalUnreadCount.collect { this@ConversationListDispatcher.dispatchEvent(this@ConversationListDispatcher.listenerKeyTemplate.copy(name = "totalUnreadCount"), mapOf("totalUnreadCount" to it)) } }
    }

    override fun stopObserving() {
        // This only clears keys, and the base class cancels the collectors' scope right after
        // calling it.
        keys.clear()
    }

    override fun dispatchCurrentState(key: HybridListenerKey) {
        val state = store.conversationListState
        when (key.name) {
            "conversationList" -> {
                val `value` = state.conversationList.value
                dispatchEvent(key, mapOf("conversationList" to `value`))
            }
            "hasMoreConversation" -> {
                val `value` = state.hasMoreConversation.value
                dispatchEvent(key, mapOf("hasMoreConversation" to `value`))
            }
            "totalUnreadCount" -> {
                val `value` = state.totalUnreadCount.value
                dispatchEvent(key, mapOf("totalUnreadCount" to `value`))
            }
        }
    }
}
