/*
 * Declares the search API: create returns a SearchStoreImpl, search runs a keyword query under a
 * SearchOption, and searchMore continues one SearchType.
 */
package io.trtc.tuikit.atomicxcore.api.search

import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import io.trtc.tuikit.atomicxcore.impl.search.SearchStoreImpl

abstract class SearchStore {

    companion object {
        @JvmStatic
        fun create(): SearchStore = SearchStoreImpl()
    }

    abstract val searchState: SearchState

    /**
     * Completion defaults to null, so callers may omit it.
     */
    abstract fun search(keywordList: List<String>, option: SearchOption, completion: CompletionHandler? = null)

    abstract fun searchMore(searchType: SearchType, completion: CompletionHandler? = null)
}
