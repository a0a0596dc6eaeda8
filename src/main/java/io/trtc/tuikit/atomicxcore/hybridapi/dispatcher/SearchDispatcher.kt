/*
 * Bridges a SearchStore's search state to hybrid listeners by forwarding fifteen of its fields as
 * named events. startObserving launches one collector per field in the inherited observerScope.
 * Each new value goes to dispatchEvent under a copy of the template key whose name is the field
 * name, with a one-entry map keyed by that same name. dispatchCurrentState answers a one-off
 * request for one field by reading its current value, so a listener can get the present state
 * without waiting for a change. A field's name string must match between the two methods.
 */
package io.trtc.tuikit.atomicxcore.hybridapi.dispatcher

import io.trtc.tuikit.atomicxcore.api.search.SearchStore
import io.trtc.tuikit.atomicxcore.hybridapi.bridge.HybridListenerKey
import kotlinx.coroutines.launch

/**
 * The template supplies every part of the outgoing keys except name; onEvent is passed straight to
 * the Dispatcher base and is not kept here.
 */
internal class SearchDispatcher(
    private val store: SearchStore,
    private val listenerKeyTemplate: HybridListenerKey,
    onEvent: (String, String) -> Unit
) : Dispatcher(onEvent) {

    /**
     * Each launch runs as its own coroutine, so events for different fields have no fixed order
     * relative to each other; only values from the same field keep their order.
     */
    override fun startObserving() {
        // The state object is read once and shared by all the collectors below.
        val state = store.searchState

        // Example: if userList becomes a list of two users, the event goes out with name
        // "userList" and the payload {"userList": those two users}.
        observerScope.launch {
            state.userList.collect { list ->
                dispatchEvent(listenerKeyTemplate.copy(name = "userList"), mapOf("userList" to list))
            }
        }
        // Counts and hasMore flags each get their own collector, so an update that changes a list,
        // its count and its flag yields three separate events.
        observerScope.launch {
            state.userTotalCount.collect { count ->
                dispatchEvent(listenerKeyTemplate.copy(name = "userTotalCount"), mapOf("userTotalCount" to count))
            }
        }
        observerScope.launch {
            state.hasMoreUserList.collect { has ->
                dispatchEvent(listenerKeyTemplate.copy(name = "hasMoreUserList"), mapOf("hasMoreUserList" to has))
            }
        }
        observerScope.launch {
            state.friendList.collect { list ->
                dispatchEvent(listenerKeyTemplate.copy(name = "friendList"), mapOf("friendList" to list))
            }
        }
        observerScope.launch {
            state.friendTotalCount.collect { count ->
                dispatchEvent(listenerKeyTemplate.copy(name = "friendTotalCount"), mapOf("friendTotalCount" to count))
            }
        }
        observerScope.launch {
            state.hasMoreFriendList.collect { has ->
                dispatchEvent(listenerKeyTemplate.copy(name = "hasMoreFriendList"), mapOf("hasMoreFriendList" to has))
            }
        }
        observerScope.launch {
            state.groupList.collect { list ->
                dispatchEvent(listenerKeyTemplate.copy(name = "groupList"), mapOf("groupList" to list))
            }
        }
        observerScope.launch {
            state.groupTotalCount.collect { count ->
                dispatchEvent(listenerKeyTemplate.copy(name = "groupTotalCount"), mapOf("groupTotalCount" to count))
            }
        }
        observerScope.launch {
            state.hasMoreGroupList.collect { has ->
                dispatchEvent(listenerKeyTemplate.copy(name = "hasMoreGroupList"), mapOf("hasMoreGroupList" to has))
            }
        }
        observerScope.launch {
            state.groupMemberList.collect { list ->
                dispatchEvent(listenerKeyTemplate.copy(name = "groupMemberList"), mapOf("groupMemberList" to list))
            }
        }
        observerScope.launch {
            state.groupMemberTotalCount.collect { count ->
                dispatchEvent(listenerKeyTemplate.copy(name = "groupMemberTotalCount"), mapOf("groupMemberTotalCount" to count))
            }
        }
        observerScope.launch {
            state.hasMoreGroupMemberList.collect { has ->
                dispatchEvent(listenerKeyTemplate.copy(name = "hasMoreGroupMemberList"), mapOf("hasMoreGroupMemberList" to has))
            }
        }
        observerScope.launch {
            state.messageResults.collect { list ->
                dispatchEvent(listenerKeyTemplate.copy(name = "messageResults"), mapOf("messageResults" to list))
            }
        }
        observerScope.launch {
            state.messageResultTotalCount.collect { count ->
                dispatchEvent(
                    listenerKeyTemplate.copy(name = "messageResultTotalCount"),
                    mapOf("messageResultTotalCount" to count)
                )
            }
        }
        observerScope.launch {
            state.hasMoreMessageResults.collect { has ->
                dispatchEvent(
                    listenerKeyTemplate.copy(name = "hasMoreMessageResults"),
                    mapOf("hasMoreMessageResults" to has)
                )
            }
        }
    }

    override fun stopObserving() {
        // Clears the keys collection inherited from Dispatcher.
        keys.clear()
    }

    /**
     * Unlike the collectors, this uses the caller's key as it is rather than a copy of the
     * template, so the reply carries whatever other fields the request's key had.
     */
    override fun dispatchCurrentState(key: HybridListenerKey) {
        val state = store.searchState
        // A name that matches none of the fifteen branches falls through the when, and no event is
        // dispatched.
        when (key.name) {
            "userList" -> dispatchEvent(key, mapOf("userList" to state.userList.value))
            "userTotalCount" -> dispatchEvent(key, mapOf("userTotalCount" to state.userTotalCount.value))
            "hasMoreUserList" -> dispatchEvent(key, mapOf("hasMoreUserList" to state.hasMoreUserList.value))
            "friendList" -> dispatchEvent(key, mapOf("friendList" to state.friendList.value))
            "friendTotalCount" -> dispatchEvent(key, mapOf("friendTotalCount" to state.friendTotalCount.value))
            "hasMoreFriendList" -> dispatchEvent(key, mapOf("hasMoreFriendList" to state.hasMoreFriendList.value))
            "groupList" -> dispatchEvent(key, mapOf("groupList" to state.groupList.value))
            "groupTotalCount" -> dispatchEvent(key, mapOf("groupTotalCount" to state.groupTotalCount.value))
            "hasMoreGroupList" -> dispatchEvent(key, mapOf("hasMoreGroupList" to state.hasMoreGroupList.value))
            "groupMemberList" -> dispatchEvent(key, mapOf("groupMemberList" to state.groupMemberList.value))
            "groupMemberTotalCount" -> dispatchEvent(
                key,
                mapOf("groupMemberTotalCount" to state.groupMemberTotalCount.value)
            )
            "hasMoreGroupMemberList" -> dispatchEvent(
                key,
                mapOf("hasMoreGroupMemberList" to state.hasMoreGroupMemberList.value)
            )
            "messageResults" -> dispatchEvent(key, mapOf("messageResults" to state.messageResults.value))
            "messageResultTotalCount" -> dispatchEvent(
                key,
                mapOf("messageResultTotalCount" to state.messageResultTotalCount.value)
            )
            "hasMoreMessageResults" -> dispatchEvent(
                key,
                mapOf("hasMoreMessageResults" to state.hasMoreMessageResults.value)
            )
        }
    }
}
