/*
 * Forwards a group member store's member list and its has-more flag to a hybrid layer as events.
 * dispatchCurrentState sends the current value for one requested key. startObserving launches one
 * collector per flow, which re-sends on every emission and tags each event with a copy of the
 * template key renamed to that field. Both paths send a one-entry map whose key matches the
 * listener key's name.
 */
package io.trtc.tuikit.atomicxcore.hybridapi.dispatcher

import io.trtc.tuikit.atomicxcore.api.group.GroupMemberStore
import io.trtc.tuikit.atomicxcore.hybridapi.bridge.HybridListenerKey
import kotlinx.coroutines.launch

/**
 * GroupMember Dispatcher — state-only.
 */
class GroupMemberDispatcher(
    private val store: GroupMemberStore,
    private val listenerKeyTemplate: HybridListenerKey,
    onEvent: (eventID: String, jsonData: String) -> Unit
) : Dispatcher(onEvent) {

    override fun dispatchCurrentState(key: HybridListenerKey) {
        val state = store.groupMemberState
        // Names other than the two handled fields match no branch and send nothing.
        when (key.name) {
            "groupMemberList" -> {
                dispatchEvent(key, mapOf("groupMemberList" to state.groupMemberList.value))
            }
            "hasMoreGroupMembers" -> {
                dispatchEvent(key, mapOf("hasMoreGroupMembers" to state.hasMoreGroupMembers.value))
            }
        }
    }

    override fun startObserving() {
        val state = store.groupMemberState

        observerScope.launch {
            state.groupMemberList.collect { members ->
                val key = listenerKeyTemplate.copy(name = "groupMemberList")
                dispatchEvent(key, mapOf("groupMemberList" to members))
            }
        }

        observerScope.launch {
            state.hasMoreGroupMembers.collect { has ->
                val key = listenerKeyTemplate.copy(name = "hasMoreGroupMembers")
                dispatchEvent(key, mapOf("hasMoreGroupMembers" to has))
            }
        }
    }

    override fun stopObserving() {
        keys.clear()
    }
}
