/*
 * Routes hybrid-bridge requests, chosen by the request.api name, to one ConversationListStore
 * operation each. callAPI is the single entry point. Each private handler reads loosely typed
 * values from the request.params map with safe casts. It falls back to empty strings, false or
 * default objects rather than rejecting bad input. It then passes chatCompletionHandler(request,
 * callback) so the store's result returns through the caller's callback. The parse helpers accept
 * either already-decoded values or JSON text, so params may carry either form.
 */
package io.trtc.tuikit.atomicxcore.hybridapi.api

import io.trtc.tuikit.atomicxcore.api.conversation.ConversationFetchOption
import io.trtc.tuikit.atomicxcore.api.conversation.ConversationListStore
import io.trtc.tuikit.atomicxcore.api.conversation.ConversationMarkType
import io.trtc.tuikit.atomicxcore.hybridapi.bridge.HybridRequest
import io.trtc.tuikit.atomicxcore.hybridapi.bridge.chatCompletionHandler
import io.trtc.tuikit.atomicxcore.hybridapi.bridge.chatFailure
import io.trtc.tuikit.atomicxcore.hybridapi.json.sharedGson

class ConversationListAPI {
    fun callAPI(
        store: ConversationListStore,
        request: HybridRequest,
        callback: HybridCallback
    ) {
        // Dispatch is by exact, case-sensitive string match. An unrecognised name is answered at
        // once with failure code 6017 and the name in the message, and no store call is made.
        when (request.api) {
            "markConversation" -> markConversation(store, request, callback)
            "pinConversation" -> pinConversation(store, request, callback)
            "clearConversationMessages" -> clearConversationMessages(store, request, callback)
            "muteConversation" -> muteConversation(store, request, callback)
            "fetchMoreConversationList" -> fetchMoreConversationList(store, request, callback)
            "clearConversationUnreadCount" -> clearConversationUnreadCount(store, request, callback)
            "deleteConversation" -> deleteConversation(store, request, callback)
            "getConversationTotalUnreadCount" -> getConversationTotalUnreadCount(
                store,
                request,
                callback
            )

            "fetchConversationInfo" -> fetchConversationInfo(store, request, callback)
            "fetchConversationList" -> fetchConversationList(store, request, callback)
            "setConversationDraft" -> setConversationDraft(store, request, callback)
            else -> callback(chatFailure(
                request,
                6017,
                "Unknown api: ${request.api} in ConversationList"
            ))
        }
    }

    private fun markConversation(
        store: ConversationListStore,
        request: HybridRequest,
        callback: HybridCallback
    ) {
        val params = request.params
        // A missing or malformed list becomes an empty list, which is still passed on to the
        // store.
        val conversationIDList = parseStringList(params?.get("conversationIDList"))
        // markType falls back to UNREAD when it is absent or matches no entry, for example an
        // unrecognised name.
        val markType = parseConversationMarkType(params?.get("markType"))
            ?: ConversationMarkType.UNREAD
        // Any non-Boolean enable, such as the number 1 or the string "true", is treated as false.
        val enable = (params?.get("enable") as? Boolean) ?: false
        store.markConversation(conversationIDList, markType, enable, chatCompletionHandler(request, callback))
    }

    private fun pinConversation(
        store: ConversationListStore,
        request: HybridRequest,
        callback: HybridCallback
    ) {
        val params = request.params
        // A missing or non-string ID becomes the empty string, which still reaches the store
        // unchecked.
        val conversationID = (params?.get("conversationID") as? String).orEmpty()
        // The key read is "pin". A missing or non-Boolean value counts as unpinning.
        val isPinned = (params?.get("pin") as? Boolean) ?: false
        store.pinConversation(conversationID, isPinned, chatCompletionHandler(request, callback))
    }

    private fun clearConversationMessages(
        store: ConversationListStore,
        request: HybridRequest,
        callback: HybridCallback
    ) {
        val params = request.params
        val conversationID = (params?.get("conversationID") as? String).orEmpty()
        store.clearConversationMessages(conversationID, chatCompletionHandler(request, callback))
    }

    private fun muteConversation(
        store: ConversationListStore,
        request: HybridRequest,
        callback: HybridCallback
    ) {
        val params = request.params
        val conversationID = (params?.get("conversationID") as? String).orEmpty()
        // The key read is "mute". A missing or non-Boolean value counts as unmuting.
        val isMuted = (params?.get("mute") as? Boolean) ?: false
        store.muteConversation(conversationID, isMuted, chatCompletionHandler(request, callback))
    }

    private fun fetchMoreConversationList(
        store: ConversationListStore,
        request: HybridRequest,
        callback: HybridCallback
    ) {
        // No params are read here; the request is used only to build the reply.
        store.fetchMoreConversationList(chatCompletionHandler(request, callback))
    }

    private fun clearConversationUnreadCount(
        store: ConversationListStore,
        request: HybridRequest,
        callback: HybridCallback
    ) {
        val params = request.params
        val conversationID = (params?.get("conversationID") as? String).orEmpty()
        store.clearConversationUnreadCount(conversationID, chatCompletionHandler(request, callback))
    }

    private fun deleteConversation(
        store: ConversationListStore,
        request: HybridRequest,
        callback: HybridCallback
    ) {
        val params = request.params
        val conversationID = (params?.get("conversationID") as? String).orEmpty()
        store.deleteConversation(conversationID, chatCompletionHandler(request, callback))
    }

    private fun getConversationTotalUnreadCount(
        store: ConversationListStore,
        request: HybridRequest,
        callback: HybridCallback
    ) {
        // No params are read; the count comes back through the completion handler built from the
        // request.
        store.getConversationTotalUnreadCount(chatCompletionHandler(request, callback))
    }

    private fun fetchConversationInfo(
        store: ConversationListStore,
        request: HybridRequest,
        callback: HybridCallback
    ) {
        val params = request.params
        val conversationID = (params?.get("conversationID") as? String).orEmpty()
        store.fetchConversationInfo(conversationID, chatCompletionHandler(request, callback))
    }

    private fun fetchConversationList(
        store: ConversationListStore,
        request: HybridRequest,
        callback: HybridCallback
    ) {
        val params = request.params
        // An absent option and one that fails to parse both give null, which becomes a
        // default-constructed ConversationFetchOption. A malformed option therefore turns into a
        // default fetch without any error.
        val option = parseConversationFetchOption(params?.get("option"))
        store.fetchConversationList(
            option ?: ConversationFetchOption(),
            chatCompletionHandler(request, callback),
        )
    }

    private fun setConversationDraft(
        store: ConversationListStore,
        request: HybridRequest,
        callback: HybridCallback
    ) {
        val params = request.params
        val conversationID = (params?.get("conversationID") as? String).orEmpty()
        // Unlike the ID, draft is not coerced to empty. A missing or non-string draft is passed to
        // the store as null.
        val draft = params?.get("draft") as? String
        store.setConversationDraft(conversationID, draft, chatCompletionHandler(request, callback))
    }

    /**
     * A decoded list keeps only its String elements, so ["a", 2, "b"] yields ["a", "b"]. A string
     * is read as a JSON array, and any other type gives an empty list.
     */
    private fun parseStringList(value: Any?): List<String> {
        return when (value) {
            is List<*> -> value.filterIsInstance<String>()
            is String -> {
                val gson = sharedGson
                // The elvis covers Gson returning null, as it does for the JSON text "null".
                gson.fromJson(value, Array<String>::class.java)?.toList()
                    ?: emptyList()
            }

            else -> emptyList()
        }
    }

    // Accepts the numeric value, the enum name, or the numeric value written as a string.
    private fun parseConversationMarkType(value: Any?): ConversationMarkType? {
        return when (value) {
            is Number -> {
                // The Number is compared through toLong, so 1, 1L and 1.0 all match an entry whose
                // value is 1. A fractional 1.5 is truncated to 1 before matching.
                ConversationMarkType.entries.find { it.value == value.toLong() }
            }

            is String -> {
                // The enum name is tried first, then the text as a number. So both "UNREAD" and
                // the digits of its value resolve, and a string matching neither gives null.
                ConversationMarkType.entries.find { it.name == value }
                    ?: value.toLongOrNull()?.let { rawValue ->
                        ConversationMarkType.entries.find { it.value == rawValue }
                    }
            }

            else -> null
        }
    }

    /**
     * Builds an option from either a decoded map or JSON text. Any exception thrown while Gson
     * reads it is swallowed and turns into null.
     */
    private fun parseConversationFetchOption(value: Any?): ConversationFetchOption? {
        return when (value) {
            is Map<*, *> -> {
                val gson = sharedGson
                // The map is serialized back to JSON text because Gson binds a class only from
                // JSON. The keys must therefore match ConversationFetchOption's field names.
                val plainMap = gson.toJson(value)
                try {
                    gson.fromJson(plainMap, ConversationFetchOption::class.java)
                } catch (e: Exception) {
                    null
                }
            }

            is String -> {
                val gson = sharedGson
                try {
                    gson.fromJson(value, ConversationFetchOption::class.java)
                } catch (e: Exception) {
                    null
                }
            }

            else -> null
        }
    }
}
