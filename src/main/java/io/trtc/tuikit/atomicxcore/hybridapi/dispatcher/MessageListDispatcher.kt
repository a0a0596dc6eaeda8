/*
 * Forwards a MessageListStore's state and events to hybrid listeners. startObserving launches one
 * coroutine per state flow and one for the event flow, and each emission becomes a map sent
 * through dispatchEvent under a key copied from listenerKeyTemplate with a fixed name.
 * dispatchCurrentState resends the latest value of one state flow, so a listener can get the
 * present state without waiting for a change. Message events are first turned into an eventType
 * string plus a data map.
 */
package io.trtc.tuikit.atomicxcore.hybridapi.dispatcher

import io.trtc.tuikit.atomicxcore.api.message.MessageEvent
import io.trtc.tuikit.atomicxcore.api.message.MessageListState
import io.trtc.tuikit.atomicxcore.api.message.MessageListStore
import io.trtc.tuikit.atomicxcore.hybridapi.bridge.HybridListenerKey
import kotlinx.coroutines.launch

/**
 * Event dispatcher for AtomicXCore Message API
 */
class MessageListDispatcher(
    private val store: MessageListStore,
    private val listenerKeyTemplate: HybridListenerKey,
    onEvent: (String, String) -> Unit
) : Dispatcher(onEvent) {

    /**
     * Event payload for MessageEvent
     */
    data class MessageEventPayload(
        val eventType: String,
        val data: Map<String, Any>
    )

    /**
     * Start observing message list state and message events
     */
    override fun startObserving() {
        /**
         * All three state collectors below read from this one state object, fetched once.
         */
        val messageState = store.messageListState
        
        // Observe messageList
        observerScope.launch {
            // Each flow gets its own launch because collect returns only when its flow completes,
            // so collectors placed in one coroutine after it would never start.
            messageState.messageList.collect { messageList ->
                val messageListKey = listenerKeyTemplate.copy(name = "messageList")
                dispatchEvent(messageListKey, mapOf("messageList" to messageList))
            }
        }
        
        // Observe hasMoreOlderMessage
        observerScope.launch {
            messageState.hasMoreOlderMessage.collect { hasMore ->
                val hasMoreKey = listenerKeyTemplate.copy(name = "hasMoreOlderMessage")
                dispatchEvent(hasMoreKey, mapOf("hasMoreOlderMessage" to hasMore))
            }
        }
        
        // Observe hasMoreNewerMessage
        observerScope.launch {
            messageState.hasMoreNewerMessage.collect { hasMoreNewer ->
                val hasMoreNewerKey = listenerKeyTemplate.copy(name = "hasMoreNewerMessage")
                dispatchEvent(hasMoreNewerKey, mapOf("hasMoreNewerMessage" to hasMoreNewer))
            }
        }
        
        // Observe messageEvent
        observerScope.launch {
            // Events are sent once as they arrive; nothing is kept, so a listener that joins later
            // cannot get past events replayed.
            store.messageEventFlow.collect { event ->
                val payload = event.toMessageEventPayload()
                val eventKey = listenerKeyTemplate.copy(name = "messageEvent")
                // For example, a SendMessage event goes out as eventType "SendMessage" with data
                // holding one "message" entry.
                dispatchEvent(eventKey, mapOf(
                    "eventType" to payload.eventType,
                    "data" to payload.data
                ))
            }
        }
    }

    /**
     * Dispatch current state for the given key
     */
    override fun dispatchCurrentState(key: HybridListenerKey) {
        val messageState = store.messageListState
        // A name that matches no branch, including "messageEvent", sends nothing.
        when (key.name) {
            "messageList" -> {
                // Reading value gives the latest state without suspending.
                dispatchEvent(key, mapOf("messageList" to messageState.messageList.value))
            }
            "hasMoreOlderMessage" -> {
                dispatchEvent(key, mapOf("hasMoreOlderMessage" to messageState.hasMoreOlderMessage.value))
            }
            "hasMoreNewerMessage" -> {
                dispatchEvent(key, mapOf("hasMoreNewerMessage" to messageState.hasMoreNewerMessage.value))
            }
            // messageEvent is event-based (SharedFlow), no state to dispatch
        }
    }

    /**
     * Convert MessageEvent to payload
     */
    private fun MessageEvent.toMessageEventPayload(): MessageEventPayload {
        // This when has no else branch, so it compiles only while its cases cover every
        // MessageEvent type, and each new type needs a branch here.
        return when (this) {
            is MessageEvent.FetchMessages -> {
                MessageEventPayload(
                    eventType = "FetchMessages",
                    data = mapOf(
                        "messageList" to this.messageList,
                        "direction" to this.direction.value
                    )
                )
            }
            is MessageEvent.FetchMoreMessages -> {
                MessageEventPayload(
                    eventType = "FetchMoreMessages",
                    data = mapOf(
                        "messageList" to this.messageList
                    )
                )
            }
            is MessageEvent.SendMessage -> {
                MessageEventPayload(
                    eventType = "SendMessage",
                    data = mapOf(
                        "message" to this.message
                    )
                )
            }
            is MessageEvent.RecvMessage -> {
                MessageEventPayload(
                    eventType = "RecvMessage",
                    data = mapOf(
                        "message" to this.message
                    )
                )
            }
            is MessageEvent.DeleteMessages -> {
                MessageEventPayload(
                    eventType = "DeleteMessages",
                    data = mapOf(
                        "messageList" to this.messageList
                    )
                )
            }
        }
    }
    
    /**
     * Stop observing and cleanup
     */
    override fun stopObserving() {
        // Only the keys are cleared here.
        keys.clear()
    }
}
