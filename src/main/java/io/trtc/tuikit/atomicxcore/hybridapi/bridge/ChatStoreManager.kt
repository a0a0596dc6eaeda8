/*
 * Bridges hybrid requests to chat stores by creating, finding and destroying store instances keyed
 * by a canonical string form of each request's createStoreParams. Other calls go to the API object
 * for that store's type. handleChatAPI claims only requests whose storeName is a chat store name.
 * It handles createStore and destroyStore itself and routes every other request through
 * dispatchRequest, answering through the callback with JSON built by chatSuccess or chatFailure.
 * Each store's dispatcher is built with onEvent, and listener keys reach it through the same
 * createStoreParams, so a store must be created before its listeners or APIs are used.
 */
package io.trtc.tuikit.atomicxcore.hybridapi.bridge

import android.content.Context
import android.util.Log
import io.trtc.tuikit.atomicxcore.api.contact.ContactStore
import io.trtc.tuikit.atomicxcore.api.conversation.ConversationGroupStore
import io.trtc.tuikit.atomicxcore.api.conversation.ConversationListStore
import io.trtc.tuikit.atomicxcore.api.group.GroupMemberStore
import io.trtc.tuikit.atomicxcore.api.group.GroupStore
import io.trtc.tuikit.atomicxcore.api.message.MessageActionStore
import io.trtc.tuikit.atomicxcore.api.message.MessageInfo
import io.trtc.tuikit.atomicxcore.api.message.MessageInputStore
import io.trtc.tuikit.atomicxcore.api.message.MessageListStore
import io.trtc.tuikit.atomicxcore.api.message.MessageListType
import io.trtc.tuikit.atomicxcore.api.search.SearchStore
import io.trtc.tuikit.atomicxcore.hybridapi.api.ContactAPI
import io.trtc.tuikit.atomicxcore.hybridapi.api.ConversationGroupAPI
import io.trtc.tuikit.atomicxcore.hybridapi.api.ConversationListAPI
import io.trtc.tuikit.atomicxcore.hybridapi.api.GroupAPI
import io.trtc.tuikit.atomicxcore.hybridapi.api.GroupMemberAPI
import io.trtc.tuikit.atomicxcore.hybridapi.api.MessageActionAPI
import io.trtc.tuikit.atomicxcore.hybridapi.api.MessageInputAPI
import io.trtc.tuikit.atomicxcore.hybridapi.api.MessageListAPI
import io.trtc.tuikit.atomicxcore.hybridapi.api.SearchAPI
import io.trtc.tuikit.atomicxcore.hybridapi.dispatcher.ContactDispatcher
import io.trtc.tuikit.atomicxcore.hybridapi.dispatcher.ConversationGroupDispatcher
import io.trtc.tuikit.atomicxcore.hybridapi.dispatcher.ConversationListDispatcher
import io.trtc.tuikit.atomicxcore.hybridapi.dispatcher.Dispatcher
import io.trtc.tuikit.atomicxcore.hybridapi.dispatcher.GroupDispatcher
import io.trtc.tuikit.atomicxcore.hybridapi.dispatcher.GroupMemberDispatcher
import io.trtc.tuikit.atomicxcore.hybridapi.dispatcher.MessageActionDispatcher
import io.trtc.tuikit.atomicxcore.hybridapi.dispatcher.MessageListDispatcher
import io.trtc.tuikit.atomicxcore.hybridapi.dispatcher.SearchDispatcher
import io.trtc.tuikit.atomicxcore.hybridapi.json.sharedGson
import io.trtc.tuikit.atomicxcore.impl.contact.ContactStoreImpl
import io.trtc.tuikit.atomicxcore.impl.group.GroupMemberStoreImpl
import io.trtc.tuikit.atomicxcore.impl.group.GroupStoreImpl
import com.google.gson.reflect.TypeToken
import io.trtc.tuikit.atomicxcore.api.CompletionHandler

/**
 * onEvent is handed to every dispatcher this class creates, so store events for all chat stores
 * leave through this one function.
 */
class ChatStoreManager(private val context: Context, private val onEvent: (String, String) -> Unit)  {

    private val contactAPI = ContactAPI()
    private val groupAPI = GroupAPI()
    private val groupMemberAPI = GroupMemberAPI()
    private val conversationGroupAPI = ConversationGroupAPI()
    private val conversationListAPI = ConversationListAPI()
    private val messageActionAPI = MessageActionAPI()
    private val messageInputAPI = MessageInputAPI(context)
    private val messageListAPI = MessageListAPI()
    private val searchAPI = SearchAPI()
    /**
     * Keyed by the canonical createStoreParams string from stringifyMapWithOrder, so requests that
     * list the same params in a different key order share one entry.
     */
    private val storeEntryMap = mutableMapOf<String, StoreEntry>()

    fun createStoreAndDispatcher(request: HybridRequest, callback: (String) -> Unit) {
        // The non-null assertion throws if createStoreParams is missing; when called from
        // handleChatAPI the exception becomes a 6017 failure.
        val createStoreParams = parseCreateStoreParams(request)!!
        // A repeated createStore with equal params reports success and keeps the existing store
        // and dispatcher rather than building a second pair.
        if (storeEntryMap.containsKey(createStoreParams)) {
            callback(chatSuccess(request))
            return
        }

        val storeName = parseStoreName(request)!!
        val params = parseCreateStoreParamsMap(request)
        val store = createStore(storeName, params)
        // createStore returns null for an unknown storeName or for MessageAction without a
        // readable message, which is answered here as code 6017.
        if (store == null) {
            callback(chatFailure(request, 6017, "Invalid params for createStore($storeName)"))
            return
        }

        // The dispatcher is null for store kinds without a dispatcher branch, such as
        // MessageInputStore; the entry is still stored so its APIs work, but listener calls for it
        // only log an error.
        val dispatcher = createDispatcher(store, createStoreParams)
        val entry = StoreEntry(store = store, dispatcher = dispatcher)
        storeEntryMap[createStoreParams] = entry
        callback(chatSuccess(request))
    }

    /**
     * A missing or unreadable key falls through as a null lookup, so both report "store not
     * found".
     */
    fun destroyStoreAndDispatcher(request: HybridRequest, callback: (String) -> Unit) {
        val createStoreParams = parseCreateStoreParams(request)
        val entry = storeEntryMap.remove(createStoreParams)
        if (entry == null) {
            callback(chatFailure(request, 6017, "store not found"))
            return
        }
        // Only the dispatcher is disposed; the entry is already out of the map, so later requests
        // with these params fail until createStore is called again.
        entry.dispatcher?.dispose()
        callback(chatSuccess(request))
    }

    /**
     * Returns null when no createStore with equal params has succeeded, which dispatchRequest
     * turns into a failure response.
     */
    fun getStore(request: HybridRequest): Any? {
        val createStoreParams = parseCreateStoreParams(request)
        return storeEntryMap[createStoreParams]?.store
    }

    /**
     * Adds a listener for a chat store event.
     * @param listenerKey The listener key.
     * @return True if the key belongs to a chat store, false otherwise.
     */
    fun addListenerForChatStore(listenerKey: HybridListenerKey): Boolean {
        // Returning false lets the caller pass non-chat keys to other handlers.
        if (!isChatStoreListenerKey(listenerKey)) {
            return false
        }
        Log.d("ChatStoreManager", "addListenerForChatStore $listenerKey")
        val createStoreParams = parseCreateStoreParams(listenerKey)
        val dispatcher = storeEntryMap[createStoreParams]?.dispatcher
        if (dispatcher != null) {
            dispatcher.addListener(listenerKey)
        } else {
            Log.e("ChatStoreManager", "addListenerForChatStore failed for key: $listenerKey, dispatcher not found")
        }
        // True even when no dispatcher was found, because the key still belongs to a chat store
        // and no other handler should take it.
        return true
    }

    /**
     * Removes a listener for a chat store event.
     * @param listenerKey The listener key.
     * @return True if the key belongs to a chat store, false otherwise.
     */
    fun removeListenerForChatStore(listenerKey: HybridListenerKey): Boolean {
        if (!isChatStoreListenerKey(listenerKey)) {
            return false
        }
        Log.d("ChatStoreManager", "removeListenerForChatStore $listenerKey")
        val createStoreParams = parseCreateStoreParams(listenerKey)
        val dispatcher = storeEntryMap[createStoreParams]?.dispatcher
        if (dispatcher != null) {
            dispatcher.removeListener(listenerKey)
        } else {
            Log.e("ChatStoreManager", "removeListenerForChatStore failed for key: $listenerKey, dispatcher not found")
        }
        // True for the same reason as in addListenerForChatStore, whether or not a listener was
        // removed.
        return true
    }

    /**
     * Returns false for non-chat requests; after an exception the 6017 failure already sent counts
     * as the answer.
     */
    fun handleChatAPI(request: HybridRequest, callback: (String) -> Unit): Boolean {
        // The try also covers parsing inside isChatStoreRequest, so malformed createStoreParams
        // JSON is answered as a 6017 failure.
        try {
            if (!isChatStoreRequest(request)) {
                return false
            }
            Log.d("ChatStoreManager", "handleChatAPI $request")
            // Lifecycle calls are checked first because createStore has no store to dispatch to
            // yet.
            if (!handleChatStoreLifecycleAPI(request, callback)) {
                dispatchRequest(request, callback)
            }
            return true
        } catch (t: Throwable) {
            Log.e("ChatStoreManager", "handleChatAPI failed: ${t.message}")
            callback(chatFailure(request = request, code = 6017, message = t.message ?: "unknown error"))
            return true
        }
    }

    /**
     * The first matching type check in the when below wins, and the store object is passed on
     * together with the original request.
     */
    private fun dispatchRequest(request: HybridRequest, callback: (String) -> Unit) {
        val store = getStore(request)
        if (store == null) {
            callback(chatFailure(request = request, code = 6017, message = "Chat store instance not found, call createStore first or check the parameters"))
            return
        }
        when (store) {
            is ConversationListStore -> {
                conversationListAPI.callAPI(store, request, callback)
            }
            is ConversationGroupStore -> {
                conversationGroupAPI.callAPI(store, request, callback)
            }
            is MessageListStore -> {
                messageListAPI.callAPI(store, request, callback)
            }
            is MessageInputStore -> {
                messageInputAPI.callAPI(store, request, callback)
            }
            is MessageActionStore -> {
                messageActionAPI.callAPI(store, request, callback)
            }
            is ContactStore -> {
                contactAPI.callAPI(store, request, callback)
            }
            is GroupStore -> {
                groupAPI.callAPI(store, request, callback)
            }
            is GroupMemberStore -> {
                groupMemberAPI.callAPI(store, request, callback)
            }
            is SearchStore -> {
                searchAPI.callAPI(store, request, callback)
            }
            else -> {
                callback(chatFailure(request = request, code = 6017, message = "Unknown store type"))
            }
        }
    }

    /**
     * Returns true only when the request was answered here; any other api value returns false so
     * the caller dispatches it to a store.
     */
    private fun handleChatStoreLifecycleAPI(request: HybridRequest, callback: (String) -> Unit): Boolean {
        when (request.api) {
            "createStore" -> {
                createStoreAndDispatcher(request, callback)
                return true
            }
            "destroyStore" -> {
                destroyStoreAndDispatcher(request, callback)
                return true
            }
            else -> return false
        }
    }

    /**
     * Every base key has type "state" and the canonical createStoreParams; each branch fills only
     * the store field, for example "Group" for a GroupStore.
     */
    private fun createDispatcher(store: Any, createStoreParams: String): Dispatcher? {
        val baseKey = HybridListenerKey(
            type = "state",
            store = "",
            name = "",
            params = mapOf("createStoreParams" to createStoreParams)
        )
        return when (store) {
            is ContactStore -> {
                ContactDispatcher(store, baseKey.copy(store = "Contact"), onEvent)
            }
            is GroupStore -> {
                GroupDispatcher(store, baseKey.copy(store = "Group"), onEvent)
            }
            is GroupMemberStore -> {
                GroupMemberDispatcher(store, baseKey.copy(store = "GroupMember"), onEvent)
            }
            is ConversationGroupStore -> {
                ConversationGroupDispatcher(store, baseKey.copy(store = "ConversationGroup"), onEvent)
            }
            is ConversationListStore -> {
                ConversationListDispatcher(store, baseKey.copy(store = "ConversationList"), onEvent)
            }
            is MessageActionStore -> {
                MessageActionDispatcher(store, baseKey.copy(store = "MessageAction"), onEvent)
            }
            is MessageListStore -> {
                MessageListDispatcher(store, baseKey.copy(store = "MessageList"), onEvent)
            }
            is SearchStore -> {
                SearchDispatcher(store, baseKey.copy(store = "Search"), onEvent)
            }
            else -> {
                null
            }
        }
    }

    /**
     * storeName comes from the storeName entry of createStoreParams, and params is that same
     * parsed map, so store arguments sit beside storeName.
     */
    private fun createStore(storeName: String, params: Map<String, Any?>?): Any? {
        return when (storeName) {
            "ConversationList" -> ConversationListStore.create()
            "ConversationGroup" -> ConversationGroupStore.create()
            "MessageList" -> {
                // A missing, non-string or blank conversationID becomes the empty string rather
                // than failing the create.
                val conversationID = (params?.get("conversationID") as? String)?.takeIf { it.isNotBlank() } ?: ""
                val messageListType = params?.get("messageListType")
                // With no readable messageListType, for example an unknown name, the list type
                // defaults to HISTORY.
                val type = parseMessageListType(messageListType) ?: MessageListType.HISTORY
                MessageListStore.create(conversationID, type)
            }
            "MessageAction" -> {
                // MessageAction is the only branch that can fail on its params: a missing message
                // or one that does not parse makes createStore answer 6017.
                val message = params?.get("message") ?: return null
                val msgInfo = parseMessageInfo(message) ?: return null
                MessageActionStore.create(msgInfo)
            }
            "MessageInput" -> {
                val conversationID = (params?.get("conversationID") as? String)?.takeIf { it.isNotBlank() } ?: ""
                MessageInputStore.create(conversationID)
            }
            "Contact" -> ContactStoreImpl()
            "Group" -> GroupStoreImpl()
            "GroupMember" -> {
                // As with conversationID, a blank or missing groupID is passed on as the empty
                // string.
                val groupID = (params?.get("groupID") as? String)?.takeIf { it.isNotBlank() }
                GroupMemberStoreImpl(groupID ?: "")
            }
            "Search" -> SearchStore.create()
            else -> null
        }
    }

    private fun parseMessageInfo(value: Any?): MessageInfo? {
        when (value) {
            is Map<*, *> -> {
                // A map is written back to JSON so Gson can bind it to MessageInfo, the same way a
                // JSON string is bound in the next branch.
                val json = sharedGson.toJson(value)
                return sharedGson.fromJson(json, MessageInfo::class.java)
            }
            is String -> {
                return sharedGson.fromJson(value, MessageInfo::class.java)
            }
            else -> {
                return null
            }
        }
    }

    private fun parseMessageListType(value: Any?): MessageListType? {
        when (value) {
            is Number -> {
                // Gson reads JSON numbers in an untyped map as Double, so 1.0 is turned into 1
                // here before it is matched against each entry's value.
                return MessageListType.entries.firstOrNull { it.value == value.toInt() }
            }
            is String -> {
                // A string is matched by enum name first and then as a number, so "HISTORY" and a
                // numeric string such as "0" can both resolve if an entry matches.
                return MessageListType.entries.firstOrNull { it.name == value }
                    ?: value.toIntOrNull()?.let { id ->
                        MessageListType.entries.firstOrNull { it.value == id }
                    }
            }
            else -> {
                return null
            }
        }
    }
}

private const val TAG = "ChatStoreManager"

/**
 * Adapts a CompletionHandler to the string callback: onSuccess sends chatSuccess with no data, and
 * onFailure forwards the store's code and desc into chatFailure.
 */
fun chatCompletionHandler(
    request: HybridRequest,
    callback: (String) -> Unit
): CompletionHandler {
    return object : CompletionHandler {
        override fun onSuccess() { callback(chatSuccess(request)) }
        override fun onFailure(code: Int, desc: String) { callback(chatFailure(request, code, desc)) }
    }
}

/**
 * The extension and the top-level function would compile to the same JVM static signature, so this
 * one is given a separate JVM name.
 */
@JvmName("requestCompletionHandler")
fun HybridRequest.chatCompletionHandler(callback: (String) -> Unit): CompletionHandler =
    chatCompletionHandler(this, callback)

/**
 * Code 0 marks success; createStoreParams is echoed in canonical form so the hybrid side can match
 * the reply to its store.
 */
fun chatSuccess(request: HybridRequest, data: Any? = null): String {
    return HybridResponse(
        request.api, 0, "success",
        mapOf(
            "data" to data,
            "createStoreParams" to parseCreateStoreParams(request)
        )
    ).toJson()
}

/**
 * Same shape as the success response, so a caller can match either outcome to its store by
 * createStoreParams (null when that is the unreadable part, so the failure still answers).
 */
fun chatFailure(request: HybridRequest, code: Int, message: String, data: Any? = null): String {
    return HybridResponse(
        request.api, code, message,
        mapOf(
            "data" to data,
            "createStoreParams" to runCatching { parseCreateStoreParams(request) }.getOrNull()
        )
    ).toJson()
}

/**
 * Only requests whose createStoreParams carries a storeName found in
 * ChatHybridStores.chatStoreNames are claimed; a request without createStoreParams yields null and
 * is not claimed.
 */
internal fun isChatStoreRequest(request: HybridRequest): Boolean {
    return parseStoreName(request) in ChatHybridStores.chatStoreNames
}

internal fun isChatStoreListenerKey(listenerKey: HybridListenerKey): Boolean {
    return parseStoreName(listenerKey) in ChatHybridStores.chatStoreNames
}

/**
 * For example {"conversationID":"c1","storeName":"MessageList"} becomes
 * {"storeName":"MessageList","conversationID":"c1"}, because "storeName" sorts after
 * "conversationID" and keys are ordered in reverse.
 */
private fun parseCreateStoreParams(request: HybridRequest): String? {
    return stringifyMapWithOrder(parseCreateStoreParamsMap(request))
}

private fun parseStoreName(request: HybridRequest): String? =
    parseCreateStoreParamsMap(request)?.get("storeName")?.toString()

private fun parseCreateStoreParamsMap(request: HybridRequest): Map<String, Any>? {
    // createStoreParams arrives as a JSON string inside the request params, so a non-string value
    // is treated as absent and null is returned.
    val raw = request.params?.get("createStoreParams") as? String ?: return null
    return sharedGson.fromJson(
        raw,
        object : TypeToken<Map<String, Any>>() {}.type
    ) as Map<String, Any>
}

// Serializes the map with its keys sorted in descending order.
private fun stringifyMapWithOrder(map: Map<String, Any>?): String? {
    if (map == null) return null
    // Sorting makes the string independent of the key order the caller sent, which is what lets it
    // serve as the storeEntryMap key.
    val sorted = map.toSortedMap(reverseOrder())
    return sharedGson.toJson(sorted)
}

private fun parseCreateStoreParams(listenerKey: HybridListenerKey): String? {
    return stringifyMapWithOrder(parseCreateStoreParamsMap(listenerKey))
}
private fun parseStoreName(listenerKey: HybridListenerKey): String? =
    parseCreateStoreParamsMap(listenerKey)?.get("storeName")?.toString()

private fun parseCreateStoreParamsMap(listenerKey: HybridListenerKey): Map<String, Any>? {
    // Same parsing as for requests, so a listener key and the createStore request that made its
    // store produce identical canonical keys.
    val raw = listenerKey.params?.get("createStoreParams") as? String ?: return null
    return sharedGson.fromJson(
        raw,
        object : TypeToken<Map<String, Any>>() {}.type
    ) as Map<String, Any>
}
