/*
 * Bridges the contact store's four state streams (friend list, blacklist, friend applications and
 * unread application count) to hybrid-side events. startObserving pushes each value as it is
 * collected, while dispatchCurrentState sends one snapshot on request. In both cases the value is
 * wrapped in a one-entry map whose key matches the listener key's name.
 */
package io.trtc.tuikit.atomicxcore.hybridapi.dispatcher

import io.trtc.tuikit.atomicxcore.api.contact.ContactStore
import io.trtc.tuikit.atomicxcore.hybridapi.bridge.HybridListenerKey
import kotlinx.coroutines.launch

class ContactDispatcher(
    private val store: ContactStore,
    private val listenerKeyTemplate: HybridListenerKey,
    onEvent: (eventId: String, data: String) -> Unit
): Dispatcher(onEvent) {
    override fun startObserving() {
        val state = store.contactState
        // Each stream gets its own coroutine because collect suspends for as long as its flow
        // keeps emitting. The template is copied with that stream's name.
        observerScope.launch {
            state.friendList.collect { dispatchEvent(listenerKeyTemplate.copy(name = "friendList"), mapOf("friendList" to it)) }
        }
        observerScope.launch {
            state.blackList.collect { dispatchEvent(listenerKeyTemplate.copy(name = "blackList"), mapOf("blackList" to it)) }
        }
        observerScope.launch {
            state.friendApplicationList.collect { dispatchEvent(listenerKeyTemplate.copy(name = "friendApplicationList"), mapOf("friendApplicationList" to it)) }
        }
        observerScope.launch {
            state.friendApplicationUnreadCount.collect { dispatchEvent(listenerKeyTemplate.copy(name = "friendApplicationUnreadCount"), mapOf("friendApplicationUnreadCount" to it)) }
        }
    }

    override fun dispatchCurrentState(key: HybridListenerKey) {
        val state = store.contactState
        // The caller's own key is passed through, so the name "blackList" sends the current
        // blacklist under that key. A name with no matching branch sends nothing.
        when (key.name) {
            "friendList" -> dispatchEvent(key, mapOf("friendList" to state.friendList.value))
            "blackList" -> dispatchEvent(key, mapOf("blackList" to state.blackList.value))
            "friendApplicationList" -> dispatchEvent(key, mapOf("friendApplicationList" to state.friendApplicationList.value))
            "friendApplicationUnreadCount" -> dispatchEvent(key, mapOf("friendApplicationUnreadCount" to state.friendApplicationUnreadCount.value))
        }
    }

    override fun stopObserving() {
        keys.clear()
    }
}
