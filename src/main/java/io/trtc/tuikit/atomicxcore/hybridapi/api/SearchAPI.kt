/*
 * Bridges the search and searchMore hybrid calls onto a SearchStore. callAPI routes by api name,
 * and each handler turns request.params into typed arguments with lenient parsers. It then passes
 * them to the store with a completion from chatCompletionHandler.
 */
package io.trtc.tuikit.atomicxcore.hybridapi.api

import io.trtc.tuikit.atomicxcore.api.search.SearchOption
import io.trtc.tuikit.atomicxcore.api.search.SearchStore
import io.trtc.tuikit.atomicxcore.api.search.SearchType
import io.trtc.tuikit.atomicxcore.hybridapi.bridge.HybridRequest
import io.trtc.tuikit.atomicxcore.hybridapi.bridge.chatCompletionHandler
import io.trtc.tuikit.atomicxcore.hybridapi.bridge.chatFailure
import io.trtc.tuikit.atomicxcore.hybridapi.json.sharedGson

class SearchAPI {
    /**
     * Unknown names get chatFailure code 6017 through the callback.
     */
    fun callAPI(store: SearchStore, request: HybridRequest, callback: (String) -> Unit) {
        when (request.api) {
            "search" -> search(store, request, callback)
            "searchMore" -> searchMore(store, request, callback)
            else -> callback(chatFailure(request, 6017, "Unknown api: ${request.api} in Search"))
        }
    }

    private fun search(store: SearchStore, request: HybridRequest, callback: (String) -> Unit) {
        val keywordList = parseStringList(request.params?.get("keywordList"))
        val option = parseSearchOption(request.params?.get("option")) ?: SearchOption()
        store.search(keywordList, option, chatCompletionHandler(request, callback))
    }

    private fun searchMore(store: SearchStore, request: HybridRequest, callback: (String) -> Unit) {
        // If searchType is missing or unreadable, the call continues with the value of
        // SearchType.Friend.
        val searchType = parseSearchType(request.params?.get("searchType")) ?: SearchType(SearchType.Friend.value)
        store.searchMore(searchType, chatCompletionHandler(request, callback))
    }

    /**
     * Decode failures give null, and search then uses a default SearchOption.
     */
    private fun parseSearchOption(value: Any?): SearchOption? =
        when (value) {
            is Map<*, *> -> sharedGson.toJson(value).let { json ->
                try { sharedGson.fromJson(json, SearchOption::class.java) } catch (e: Exception) { null }
            }
            is String -> try { sharedGson.fromJson(value, SearchOption::class.java) } catch (e: Exception) { null }
            else -> null
        }

    /**
     * Accepts a plain number, a numeric string, or an object whose "value" key holds either, so 3,
     * "3" and {value: 3} all give SearchType(3). The integer is passed on without checking it
     * against known types.
     */
    private fun parseSearchType(value: Any?): SearchType? =
        when (value) {
            is Number -> SearchType(value.toInt())
            is String -> value.toIntOrNull()?.let { SearchType(it) }
            is Map<*, *> -> {
                val nested = value["value"]
                when (nested) {
                    is Number -> SearchType(nested.toInt())
                    is String -> nested.toIntOrNull()?.let { SearchType(it) }
                    else -> null
                }
            }
            else -> null
        }

    /**
     * Non-string elements are dropped, so ["a", 1, "b"] gives ["a", "b"]. A plain string must hold
     * a JSON array of strings, and a null decode becomes an empty list.
     */
    private fun parseStringList(value: Any?): List<String> =
        when (value) {
            is List<*> -> value.mapNotNull { it as? String }
            is String -> sharedGson.fromJson(value, Array<String>::class.java)?.toList().orEmpty()
            else -> emptyList()
        }
}
