/*
 * Mirrors three StateFlow properties of a group store into events named after each property, using
 * a caller-supplied key template. Values go into the payload as they are, with no JSON conversion
 * here. dispatchCurrentState answers a single key with a snapshot of the matching property.
 */
package io.trtc.tuikit.atomicxcore.hybridapi.dispatcher

import io.trtc.tuikit.atomicxcore.api.group.GroupStore
import io.trtc.tuikit.atomicxcore.hybridapi.bridge.HybridListenerKey
import kotlinx.coroutines.launch

/**
 * Dispatcher for [io.trtc.tuikit.atomicxcore.api.group.GroupStore] StateFlow-based state properties.
 */
internal class GroupDispatcher(
    private val store: GroupStore,
    private val listenerKeyTemplate: HybridListenerKey,
    onEvent: (key: String, payloadJson: String) -> Unit
) : Dispatcher(onEvent) {

    override fun startObserving() {
        val state = store.groupState
        // Collecting a StateFlow never completes, so each property needs its own coroutine. In one
        // coroutine, the later collectors would never start.
        observerScope.launch {
            state.joinedGroupList.collect { list ->
                dispatchEvent(
                    listenerKeyTemplate.copy(name = "joinedGroupList"),
                    mapOf("joinedGroupList" to list)
                )
            }
        }

        observerScope.launch {
            state.groupApplicationList.collect { list ->
                dispatchEvent(
                    listenerKeyTemplate.copy(name = "groupApplicationList"),
                    mapOf("groupApplicationList" to list)
                )
            }
        }

        observerScope.launch {
            state.groupApplicationUnreadCount.collect { count ->
                dispatchEvent(
                    listenerKeyTemplate.copy(name = "groupApplicationUnreadCount"),
                    mapOf("groupApplicationUnreadCount" to count)
                )
            }
        }
    }

    /**
     * Only keys is cleared, since this class registers no listener object with the store.
     */
    override fun stopObserving() {
        keys.clear()
    }

    /**
     * Reads the .value snapshot, so a new subscriber gets state without waiting for a change.
     * Unknown names produce no event.
     */
    override fun dispatchCurrentState(key: HybridListenerKey) {
        val state = store.groupState
        when (key.name) {
            "joinedGroupList" ->
                dispatchEvent(key, mapOf("joinedGroupList" to state.joinedGroupList.value))
            "groupApplicationList" ->
                dispatchEvent(key, mapOf("groupApplicationList" to state.groupApplicationList.value))
            "groupApplicationUnreadCount" ->
                dispatchEvent(key, mapOf("groupApplicationUnreadCount" to state.groupApplicationUnreadCount.value))
        }
    }
}
