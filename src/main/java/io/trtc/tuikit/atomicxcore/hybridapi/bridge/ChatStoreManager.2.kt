package io.trtc.tuikit.atomicxcore.hybridapi.bridge

import com.google.gson.reflect.TypeToken

import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import io.trtc.tuikit.atomicxcore.hybridapi.json.sharedGson

private const val TAG = "ChatStoreManager"

/**
 * Adapts a CompletionHandler to the string callback, echoing the request's api and
 * createStoreParams in both outcomes.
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
 * Builds a response with code 0 and message "success", carrying the optional data and the caller's
 * createStoreParams re-serialized in canonical key order.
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
 * createStoreParams.
 */
fun chatFailure(request: HybridRequest, code: Int, message: String, data: Any? = null): String {
    return HybridResponse(
        request.api, code, message,
        mapOf(
            "data" to data,
            "createStoreParams" to parseCreateStoreParams(request)
        )
    ).toJson()
}

/**
 * True only when createStoreParams names a store listed in ChatHybridStores.chatStoreNames; absent
 * params never match.
 */
internal fun isChatStoreRequest(request: HybridRequest): Boolean {
    return parseStoreName(request) in ChatHybridStores.chatStoreNames
}

internal fun isChatStoreListenerKey(listenerKey: HybridListenerKey): Boolean {
    return parseStoreName(listenerKey) in ChatHybridStores.chatStoreNames
}

private fun parseCreateStoreParams(request: HybridRequest): String? {
    return stringifyMapWithOrder(parseCreateStoreParamsMap(request))
}

private fun parseStoreName(request: HybridRequest): String? =
    parseCreateStoreParamsMap(request)?.get("storeName")?.toString()

private fun parseCreateStoreParamsMap(request: HybridRequest): Map<String, Any>? {
    // A missing or non-string createStoreParams yields null, so the request counts as no chat
    // store and the response carries a null createStoreParams.
    val raw = request.params?.get("createStoreParams") as? String ?: return null
    return sharedGson.fromJson(
        raw,
        object : TypeToken<Map<String, Any>>() {}.type
    ) as Map<String, Any>
}

// Serializes the map with its keys sorted in descending order.
private fun stringifyMapWithOrder(map: Map<String, Any>?): String? {
    if (map == null) return null
    // Keys are sorted in descending order so the same parameters always serialize to the same
    // string, whatever order the caller sent them in.
    val sorted = map.toSortedMap(reverseOrder())
    return sharedGson.toJson(sorted)
}

private fun parseCreateStoreParams(listenerKey: HybridListenerKey): String? {
    return stringifyMapWithOrder(parseCreateStoreParamsMap(listenerKey))
}
private fun parseStoreName(listenerKey: HybridListenerKey): String? =
    parseCreateStoreParamsMap(listenerKey)?.get("storeName")?.toString()

private fun parseCreateStoreParamsMap(listenerKey: HybridListenerKey): Map<String, Any>? {
    val raw = listenerKey.params?.get("createStoreParams") as? String ?: return null
    return sharedGson.fromJson(
        raw,
        object : TypeToken<Map<String, Any>>() {}.type
    ) as Map<String, Any>
}
