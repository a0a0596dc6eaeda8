/*
 * Routes hybrid message-action requests, by API name, to a MessageActionStore passed in with each
 * call. callAPI matches request.api against the supported names and hands off to one private
 * handler. Each handler reads its values from the request's untyped parameter map, substitutes
 * defaults for missing or mistyped entries, and calls the matching store method with a completion
 * handler built from the request and callback. List and extension parameters are accepted either
 * as already decoded lists and maps or as JSON text, decoded through the shared JSON instance. The
 * class keeps no state of its own.
 */
package io.trtc.tuikit.atomicxcore.hybridapi.api

import io.trtc.tuikit.atomicxcore.api.message.MessageActionStore
import io.trtc.tuikit.atomicxcore.api.message.MessageExtension
import io.trtc.tuikit.atomicxcore.hybridapi.bridge.HybridRequest
import io.trtc.tuikit.atomicxcore.hybridapi.bridge.chatCompletionHandler
import io.trtc.tuikit.atomicxcore.hybridapi.bridge.chatFailure
import io.trtc.tuikit.atomicxcore.hybridapi.json.sharedGson

class MessageActionAPI {
    /**
     * A missing reactionID is sent to the store as an empty string rather than rejected.
     */
    private fun addMessageReaction(store: MessageActionStore, request: HybridRequest, callback: (String) -> Unit) {
        val params = request.params
        val reactionID = params?.get("reactionID") as? String ?: ""
        store.addMessageReaction(reactionID, chatCompletionHandler(request, callback))
    }

    private fun convertVoiceToText(store: MessageActionStore, request: HybridRequest, callback: (String) -> Unit) {
        val params = request.params
        val language = params?.get("language") as? String ?: ""
        store.convertVoiceToText(language, chatCompletionHandler(request, callback))
    }

    /**
     * Takes no parameters; only the store and the completion handler are used.
     */
    private fun deleteMessage(store: MessageActionStore, request: HybridRequest, callback: (String) -> Unit) {
        store.deleteMessage(chatCompletionHandler(request, callback))
    }

    private fun deleteMessageExtensions(store: MessageActionStore, request: HybridRequest, callback: (String) -> Unit) {
        val params = request.params
        // Keeps absence distinct from emptiness: no keys entry passes null, while keys: [] passes
        // an empty list.
        val keys = parseStringListOrNull(params?.get("keys"))
        store.deleteMessageExtensions(keys, chatCompletionHandler(request, callback))
    }

    private fun fetchMessageReactionUsers(store: MessageActionStore, request: HybridRequest, callback: (String) -> Unit) {
        val params = request.params
        val reactionID = params?.get("reactionID") as? String ?: ""
        // A missing or non-numeric count becomes 0, and a fractional value such as 20.7 is
        // truncated to 20.
        val count = (params?.get("count") as? Number)?.toInt() ?: 0
        store.fetchMessageReactionUsers(reactionID, count, chatCompletionHandler(request, callback))
    }

    private fun fetchMessageReadMembers(store: MessageActionStore, request: HybridRequest, callback: (String) -> Unit) {
        val params = request.params
        val count = (params?.get("count") as? Number)?.toInt() ?: 0
        store.fetchMessageReadMembers(count, chatCompletionHandler(request, callback))
    }

    private fun fetchMessageUnreadMembers(store: MessageActionStore, request: HybridRequest, callback: (String) -> Unit) {
        val params = request.params
        val count = (params?.get("count") as? Number)?.toInt() ?: 0
        store.fetchMessageUnreadMembers(count, chatCompletionHandler(request, callback))
    }

    private fun fetchMoreMessageMembers(store: MessageActionStore, request: HybridRequest, callback: (String) -> Unit) {
        val params = request.params
        // A missing or non-Boolean isRead is treated as false.
        val isRead = params?.get("isRead") as? Boolean ?: false
        store.fetchMoreMessageMembers(isRead, chatCompletionHandler(request, callback))
    }

    private fun fetchMoreMessageReactionUsers(store: MessageActionStore, request: HybridRequest, callback: (String) -> Unit) {
        store.fetchMoreMessageReactionUsers(chatCompletionHandler(request, callback))
    }

    /**
     * A map is serialized back to JSON and parsed into the model, a string is parsed directly, and
     * any other value gives null; malformed JSON text makes Gson throw, and the exception is not
     * caught here.
     */
    private fun parseMessageExtension(value: Any?): MessageExtension? {
        return when (value) {
            is Map<*, *> -> sharedGson.fromJson(sharedGson.toJson(value), MessageExtension::class.java)
            is String -> sharedGson.fromJson(value, MessageExtension::class.java)
            else -> null
        }
    }

    /**
     * List elements are converted one by one and those giving null are dropped, so [map, 5, map]
     * yields two extensions; a string must hold a JSON array, and anything else yields an empty
     * list.
     */
    private fun parseMessageExtensionList(value: Any?): List<MessageExtension> {
        return when (value) {
            is List<*> -> value.mapNotNull { parseMessageExtension(it) }
            is String -> sharedGson.fromJson(value, Array<MessageExtension>::class.java)?.toList() ?: emptyList()
            else -> emptyList()
        }
    }

    /**
     * Non-string elements are dropped silently, so ["a", 1, "b"] becomes ["a", "b"]; a JSON array
     * string is decoded, and any other value gives an empty list.
     */
    private fun parseStringList(value: Any?): List<String> {
        return when (value) {
            is List<*> -> value.mapNotNull { it as? String }
            is String -> sharedGson.fromJson(value, Array<String>::class.java)?.toList() ?: emptyList()
            else -> emptyList()
        }
    }

    /**
     * Only null maps to null; a present but unusable value such as 5 still reaches the store as an
     * empty list.
     */
    private fun parseStringListOrNull(value: Any?): List<String>? {
        if (value == null) return null
        return parseStringList(value)
    }

    private fun pinMessage(store: MessageActionStore, request: HybridRequest, callback: (String) -> Unit) {
        val params = request.params
        // A missing or non-Boolean isPinned becomes false.
        val isPinned = params?.get("isPinned") as? Boolean ?: false
        store.pinMessage(isPinned, chatCompletionHandler(request, callback))
    }

    private fun recallMessage(store: MessageActionStore, request: HybridRequest, callback: (String) -> Unit) {
        store.recallMessage(chatCompletionHandler(request, callback))
    }

    private fun removeMessageReaction(store: MessageActionStore, request: HybridRequest, callback: (String) -> Unit) {
        val params = request.params
        val reactionID = params?.get("reactionID") as? String ?: ""
        store.removeMessageReaction(reactionID, chatCompletionHandler(request, callback))
    }

    private fun setMessageExtensions(store: MessageActionStore, request: HybridRequest, callback: (String) -> Unit) {
        val params = request.params
        // Unlike the delete keys, missing extensions become an empty list and never null.
        val extensions = parseMessageExtensionList(params?.get("extensions"))
        store.setMessageExtensions(extensions, chatCompletionHandler(request, callback))
    }

    private fun translateText(store: MessageActionStore, request: HybridRequest, callback: (String) -> Unit) {
        val params = request.params
        val sourceTextList = parseStringList(params?.get("sourceTextList"))
        // sourceLanguage stays nullable and is passed as null when absent, while targetLanguage
        // defaults to an empty string.
        val sourceLanguage = params?.get("sourceLanguage") as? String
        val targetLanguage = params?.get("targetLanguage") as? String ?: ""
        store.translateText(sourceTextList, sourceLanguage, targetLanguage, chatCompletionHandler(request, callback))
    }

    fun callAPI(store: MessageActionStore, request: HybridRequest, callback: (String) -> Unit) {
        // Names are matched exactly and case-sensitively; an unmatched name is answered at once
        // with failure code 6017 without touching the store.
        when (request.api) {
            "addMessageReaction" -> addMessageReaction(store, request, callback)
            "convertVoiceToText" -> convertVoiceToText(store, request, callback)
            "deleteMessage" -> deleteMessage(store, request, callback)
            "deleteMessageExtensions" -> deleteMessageExtensions(store, request, callback)
            "fetchMessageReactionUsers" -> fetchMessageReactionUsers(store, request, callback)
            "fetchMessageReadMembers" -> fetchMessageReadMembers(store, request, callback)
            "fetchMessageUnreadMembers" -> fetchMessageUnreadMembers(store, request, callback)
            "fetchMoreMessageMembers" -> fetchMoreMessageMembers(store, request, callback)
            "fetchMoreMessageReactionUsers" -> fetchMoreMessageReactionUsers(store, request, callback)
            "pinMessage" -> pinMessage(store, request, callback)
            "recallMessage" -> recallMessage(store, request, callback)
            "removeMessageReaction" -> removeMessageReaction(store, request, callback)
            "setMessageExtensions" -> setMessageExtensions(store, request, callback)
            "translateText" -> translateText(store, request, callback)
            else -> callback.invoke(chatFailure(request, 6017, "Unknown api: ${request.api} in MessageAction"))
        }
    }
}
