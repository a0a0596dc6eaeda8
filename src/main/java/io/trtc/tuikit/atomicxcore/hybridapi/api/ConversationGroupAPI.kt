/*
 * Routes conversation-group requests from the hybrid bridge to a ConversationGroupStore. callAPI
 * selects a handler by api name, and each handler reads its group name strings and, where needed,
 * a conversationIDList from params. Each handler passes the store a completion handler built from
 * the request and callback, so the outcome returns as one JSON string. Groups are addressed by
 * name throughout, and missing names are sent as empty strings rather than rejected. The class
 * keeps no fields.
 */
package io.trtc.tuikit.atomicxcore.hybridapi.api

import io.trtc.tuikit.atomicxcore.api.conversation.ConversationGroupStore
import io.trtc.tuikit.atomicxcore.hybridapi.bridge.HybridRequest
import io.trtc.tuikit.atomicxcore.hybridapi.bridge.chatCompletionHandler
import io.trtc.tuikit.atomicxcore.hybridapi.bridge.chatFailure
import io.trtc.tuikit.atomicxcore.hybridapi.json.sharedGson

internal class ConversationGroupAPI {
    fun callAPI(store: ConversationGroupStore, request: HybridRequest, callback: (String) -> Unit) {
        // Matching is by exact api name. Unknown names get a failure reply with code 6017 and
        // never reach the store.
        when (request.api) {
            "fetchGroupList" -> fetchGroupList(store, request, callback)
            "deleteConversationsFromGroup" -> deleteConversationsFromGroup(store, request, callback)
            "deleteGroup" -> deleteGroup(store, request, callback)
            "addConversationsToGroup" -> addConversationsToGroup(store, request, callback)
            "createGroup" -> createGroup(store, request, callback)
            "renameGroup" -> renameGroup(store, request, callback)
            else -> callback(chatFailure(request, 6017, "Unknown api: ${request.api} in ConversationGroup"))
        }
    }

    private fun addConversationsToGroup(store: ConversationGroupStore, request: HybridRequest, callback: (String) -> Unit) {
        // When conversationIDList is absent or unusable the list is empty, and the store call
        // still goes ahead with it.
        val groupName = request.params?.get("groupName") as? String ?: ""
        store.addConversationsToGroup(
            groupName,
            parseStringList(request.params?.get("conversationIDList")),
            chatCompletionHandler(request, callback)
        )
    }

    private fun createGroup(store: ConversationGroupStore, request: HybridRequest, callback: (String) -> Unit) {
        // Same argument handling as addConversationsToGroup.
        val groupName = request.params?.get("groupName") as? String ?: ""
        store.createGroup(
            groupName,
            parseStringList(request.params?.get("conversationIDList")),
            chatCompletionHandler(request, callback)
        )
    }

    private fun deleteConversationsFromGroup(store: ConversationGroupStore, request: HybridRequest, callback: (String) -> Unit) {
        // Same argument handling as addConversationsToGroup.
        val groupName = request.params?.get("groupName") as? String ?: ""
        store.deleteConversationsFromGroup(
            groupName,
            parseStringList(request.params?.get("conversationIDList")),
            chatCompletionHandler(request, callback)
        )
    }

    private fun deleteGroup(store: ConversationGroupStore, request: HybridRequest, callback: (String) -> Unit) {
        // A missing groupName is passed as an empty string.
        val groupName = request.params?.get("groupName") as? String ?: ""
        store.deleteGroup(groupName, chatCompletionHandler(request, callback))
    }

    private fun fetchGroupList(store: ConversationGroupStore, request: HybridRequest, callback: (String) -> Unit) {
        store.fetchGroupList(chatCompletionHandler(request, callback))
    }

    private fun renameGroup(store: ConversationGroupStore, request: HybridRequest, callback: (String) -> Unit) {
        // Each name defaults to an empty string on its own, so a request carrying only newName
        // sends an empty oldName to the store.
        val oldName = request.params?.get("oldName") as? String ?: ""
        val newName = request.params?.get("newName") as? String ?: ""
        store.renameGroup(oldName, newName, chatCompletionHandler(request, callback))
    }

    private fun parseStringList(value: Any?): List<String> {
        // Same rules as ContactAPI's parseStringList. A list keeps only its string elements, so
        // ["c1", 2] yields ["c1"]. A string is read as a JSON string array. Anything else gives an
        // empty list.
        return when (value) {
            is List<*> -> value.mapNotNull { it as? String }
            is String -> sharedGson.fromJson(value, Array<String>::class.java)?.toList() ?: emptyList()
            else -> emptyList()
        }
    }
}
