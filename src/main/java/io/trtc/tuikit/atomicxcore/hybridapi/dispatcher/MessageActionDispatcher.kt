/*
 * Forwards the message action store's observable state to a hybrid event callback. startObserving
 * starts one collector per state flow, and each collector sends every emitted value under a copy
 * of the listener key template renamed to that field. dispatchCurrentState instead reads one
 * field's present value for the key it is given and sends it once. stopObserving clears the keys
 * collection shared with the Dispatcher base.
 */
package io.trtc.tuikit.atomicxcore.hybridapi.dispatcher

import io.trtc.tuikit.atomicxcore.api.message.MessageActionStore
import io.trtc.tuikit.atomicxcore.hybridapi.bridge.HybridListenerKey
import kotlinx.coroutines.launch

class MessageActionDispatcher(
    private val store: MessageActionStore,
    private val listenerKeyTemplate: HybridListenerKey,
    onEvent: (String, String) -> Unit
) : Dispatcher(onEvent) {

    override fun startObserving() {
        val state = store.messageActionState
        // Each flow gets its own coroutine because collect suspends until its flow ends, so
        // collecting the six flows one after another in a single coroutine would stall on the
        // first.
        observerScope.launch {
            state.readMemberList.collect {
                // The event name and the payload key are the same string, so a readMemberList
                // emission goes out as readMemberList carrying {"readMemberList": value}.
                dispatchEvent(listenerKeyTemplate.copy(name = "readMemberList"), mapOf("readMemberList" to it))
            }
        }
        observerScope.launch {
            state.hasMoreReadMembers.collect {
                dispatchEvent(listenerKeyTemplate.copy(name = "hasMoreReadMembers"), mapOf("hasMoreReadMembers" to it))
            }
        }
        observerScope.launch {
            state.unReadMemberList.collect {
                dispatchEvent(listenerKeyTemplate.copy(name = "unReadMemberList"), mapOf("unReadMemberList" to it))
            }
        }
        observerScope.launch {
            state.hasMoreUnReadMembers.collect {
                dispatchEvent(listenerKeyTemplate.copy(name = "hasMoreUnReadMembers"), mapOf("hasMoreUnReadMembers" to it))
            }
        }
        observerScope.launch {
            state.reactionUserList.collect {
                dispatchEvent(listenerKeyTemplate.copy(name = "reactionUserList"), mapOf("reactionUserList" to it))
            }
        }
        observerScope.launch {
            state.hasMoreReactionUsers.collect {
                dispatchEvent(listenerKeyTemplate.copy(name = "hasMoreReactionUsers"), mapOf("hasMoreReactionUsers" to it))
            }
        }
    }

    override fun stopObserving() {
        keys.clear()
    }

    override fun dispatchCurrentState(key: HybridListenerKey) {
        val state = store.messageActionState
        // Only these six names send anything, and any other name is ignored; the caller's key is
        // used unchanged rather than copied from the template.
        when (key.name) {
            "readMemberList" -> dispatchEvent(key, mapOf("readMemberList" to state.readMemberList.value))
            "hasMoreReadMembers" -> dispatchEvent(key, mapOf("hasMoreReadMembers" to state.hasMoreReadMembers.value))
            "unReadMemberList" -> dispatchEvent(key, mapOf("unReadMemberList" to state.unReadMemberList.value))
            "hasMoreUnReadMembers" -> dispatchEvent(key, mapOf("hasMoreUnReadMembers" to state.hasMoreUnReadMembers.value))
            "reactionUserList" -> dispatchEvent(key, mapOf("reactionUserList" to state.reactionUserList.value))
            "hasMoreReactionUsers" -> dispatchEvent(key, mapOf("hasMoreReactionUsers" to state.hasMoreReactionUsers.value))
        }
    }
}
