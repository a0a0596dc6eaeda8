/*
 * Bridges hybrid calls onto a MessageListStore: callAPI picks a handler by api name, and each
 * handler reads its arguments from the untyped request.params map. The handler then passes them to
 * the matching store method, with a completion that chatCompletionHandler builds from the same
 * request and callback. Arguments may arrive as decoded maps and lists or as JSON strings, so the
 * parsers accept either, and the handlers substitute defaults when parsing yields nothing. No
 * state is held between calls.
 */
package io.trtc.tuikit.atomicxcore.hybridapi.api

import io.trtc.tuikit.atomicxcore.api.message.MessageFetchDirection
import io.trtc.tuikit.atomicxcore.api.message.MessageFetchOption
import io.trtc.tuikit.atomicxcore.api.message.MessageForwardOption
import io.trtc.tuikit.atomicxcore.api.message.MessageInfo
import io.trtc.tuikit.atomicxcore.api.message.MessageListStore
import io.trtc.tuikit.atomicxcore.api.message.MessageMediaFileType
import io.trtc.tuikit.atomicxcore.hybridapi.bridge.HybridRequest
import io.trtc.tuikit.atomicxcore.hybridapi.bridge.chatCompletionHandler
import io.trtc.tuikit.atomicxcore.hybridapi.bridge.chatFailure
import io.trtc.tuikit.atomicxcore.hybridapi.json.sharedGson

class MessageListAPI {
    /**
     * Unknown api names are answered through the callback with chatFailure code 6017 instead of
     * throwing.
     */
    fun callAPI(store: MessageListStore, request: HybridRequest, callback: (String) -> Unit) {
        when (request.api) {
            "forwardMessages" -> forwardMessages(store, request, callback)
            "fetchMessageReactions" -> fetchMessageReactions(store, request, callback)
            "fetchMoreMessageList" -> fetchMoreMessageList(store, request, callback)
            "sendMessageReadReceipts" -> sendMessageReadReceipts(store, request, callback)
            "fetchMessageList" -> fetchMessageList(store, request, callback)
            "downloadMessageResource" -> downloadMessageResource(store, request, callback)
            "deleteMessages" -> deleteMessages(store, request, callback)
            else -> callback(chatFailure(request, 6017, "Unknown api: ${request.api} in MessageList"))
        }
    }

    private fun forwardMessages(store: MessageListStore, request: HybridRequest, callback: (String) -> Unit) {
        val messageList = parseMessageInfoList(request.params?.get("messageList"))
        // A missing or unparsable forward option becomes a default MessageForwardOption, and a
        // missing or non-string conversationID is passed as an empty string.
        val forwardOption = parseMessageForwardOption(request.params?.get("forwardOption")) ?: MessageForwardOption()
        val conversationID = request.params?.get("conversationID") as? String ?: ""
        store.forwardMessages(messageList, forwardOption, conversationID, chatCompletionHandler(request, callback))
    }

    private fun fetchMessageReactions(store: MessageListStore, request: HybridRequest, callback: (String) -> Unit) {
        val messageList = parseMessageInfoList(request.params?.get("messageList"))
        // Numbers are truncated by toInt, so 2.9 from a JSON decoder becomes 2. A missing value,
        // or a string such as "3" (which is not a Number), sends 0.
        val maxUserCountPerReaction = (request.params?.get("maxUserCountPerReaction") as? Number)?.toInt() ?: 0
        store.fetchMessageReactions(messageList, maxUserCountPerReaction, chatCompletionHandler(request, callback))
    }

    private fun fetchMoreMessageList(store: MessageListStore, request: HybridRequest, callback: (String) -> Unit) {
        val direction = parseMessageFetchDirection(request.params?.get("direction")) ?: MessageFetchDirection.OLDER
        store.fetchMoreMessageList(direction, chatCompletionHandler(request, callback))
    }

    private fun sendMessageReadReceipts(store: MessageListStore, request: HybridRequest, callback: (String) -> Unit) {
        val messageList = parseMessageInfoList(request.params?.get("messageList"))
        store.sendMessageReadReceipts(messageList, chatCompletionHandler(request, callback))
    }

    private fun fetchMessageList(store: MessageListStore, request: HybridRequest, callback: (String) -> Unit) {
        val option = parseMessageFetchOption(request.params?.get("option")) ?: MessageFetchOption()
        store.fetchMessageList(option, chatCompletionHandler(request, callback))
    }

    private fun downloadMessageResource(store: MessageListStore, request: HybridRequest, callback: (String) -> Unit) {
        // A missing message becomes a default MessageInfo and a missing or unknown resourceType
        // becomes THUMB_IMAGE, so the store is called even when the request carries neither.
        val message = parseMessageInfo(request.params?.get("message")) ?: MessageInfo()
        val resourceType = parseMessageMediaFileType(request.params?.get("resourceType")) ?: MessageMediaFileType.THUMB_IMAGE
        store.downloadMessageResource(message, resourceType, chatCompletionHandler(request, callback))
    }

    private fun deleteMessages(store: MessageListStore, request: HybridRequest, callback: (String) -> Unit) {
        val messageList = parseMessageInfoList(request.params?.get("messageList"))
        store.deleteMessages(messageList, chatCompletionHandler(request, callback))
    }

    /**
     * Numbers match an entry by its value field. Strings match by enum name first and only then,
     * if they parse as an integer, by value, so both "OLDER" and a numeric string can resolve.
     * Anything else, or no match, gives null, which fetchMoreMessageList turns into OLDER.
     */
    private fun parseMessageFetchDirection(value: Any?): MessageFetchDirection? =
        when (value) {
            is Number -> MessageFetchDirection.entries.firstOrNull { it.value == value.toInt() }
            is String -> MessageFetchDirection.entries.firstOrNull { it.name == value }
                ?: value.toIntOrNull()?.let { number -> MessageFetchDirection.entries.firstOrNull { it.value == number } }
            else -> null
        }

    /**
     * A map is re-encoded to JSON and decoded into the option class, so Gson applies the same
     * field mapping as for a string. Any decode exception becomes null, which fetchMessageList
     * replaces with a default MessageFetchOption.
     */
    private fun parseMessageFetchOption(value: Any?): MessageFetchOption? =
        when (value) {
            is Map<*, *> -> sharedGson.toJson(value).let { json ->
                try { sharedGson.fromJson(json, MessageFetchOption::class.java) } catch (e: Exception) { null }
            }
            is String -> try { sharedGson.fromJson(value, MessageFetchOption::class.java) } catch (e: Exception) { null }
            else -> null
        }

    private fun parseMessageForwardOption(value: Any?): MessageForwardOption? =
        when (value) {
            is Map<*, *> -> sharedGson.toJson(value).let { json ->
                try { sharedGson.fromJson(json, MessageForwardOption::class.java) } catch (e: Exception) { null }
            }
            is String -> try { sharedGson.fromJson(value, MessageForwardOption::class.java) } catch (e: Exception) { null }
            else -> null
        }

    /**
     * Unlike the option parsers, this does not catch Gson exceptions, so malformed JSON propagates
     * out of the calling handler before the store is called.
     */
    private fun parseMessageInfo(value: Any?): MessageInfo? =
        when (value) {
            is Map<*, *> -> sharedGson.fromJson(sharedGson.toJson(value), MessageInfo::class.java)
            is String -> sharedGson.fromJson(value, MessageInfo::class.java)
            else -> null
        }

    /**
     * List elements that are neither maps nor strings are dropped by mapNotNull, so [map, 5,
     * "{...}"] yields two messages. A plain string must hold a JSON array, and a null decode
     * result becomes an empty list.
     */
    private fun parseMessageInfoList(value: Any?): List<MessageInfo> =
        when (value) {
            is List<*> -> value.mapNotNull { parseMessageInfo(it) }
            is String -> sharedGson.fromJson(value, Array<MessageInfo>::class.java)?.toList().orEmpty()
            else -> emptyList()
        }

    /**
     * Resolves like parseMessageFetchDirection, by value for numbers and by name then numeric
     * value for strings; null makes downloadMessageResource use THUMB_IMAGE.
     */
    private fun parseMessageMediaFileType(value: Any?): MessageMediaFileType? =
        when (value) {
            is Number -> MessageMediaFileType.entries.firstOrNull { it.value == value.toInt() }
            is String -> MessageMediaFileType.entries.firstOrNull { it.name == value }
                ?: value.toIntOrNull()?.let { number -> MessageMediaFileType.entries.firstOrNull { it.value == number } }
            else -> null
        }
}
