/*
 * Fetches the next page of results for one search type and reports the outcome once through the
 * optional handler. It reuses the store's saved keyword list together with the given option. Each
 * branch first checks that type's has-more flag, and when the flag is false nothing is requested
 * but success is still reported. Friend search, and local group or group-member search, throw
 * instead of paging. Any thrown error becomes a failure callback.
 */
package io.trtc.tuikit.atomicxcore.impl.search

import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import io.trtc.tuikit.atomicxcore.api.search.SearchOption
import io.trtc.tuikit.atomicxcore.api.search.SearchType
import io.trtc.tuikit.atomicxcore.impl.common.ErrorInfo

internal class SearchMoreCoroutine(
    private val searchType: SearchType,
    private val repository: SearchStoreImpl,
    private val searchOption: SearchOption,
    private val handler: CompletionHandler?
) {
    suspend operator fun invoke() {
        var error: ErrorInfo? = null
        try {
            when (searchType) {
                SearchType.User -> {
                    if (repository._userHasMore.value) {
                        repository.searchUsers(repository.keywordList, searchOption)
                    }
                }

                SearchType.Friend -> {
                    if (repository._friendHasMore.value) {
                        // Friends cannot be paged here even when more results are pending, so this
                        // reports failure with code 6017.
                        throw ErrorInfo(6017, "Friend search does not support pagination")
                    }
                }

                SearchType.Group -> {
                    if (repository._groupHasMore.value) {
                        // Only cloud search can page groups, so a local search with pending pages
                        // fails.
                        if (!searchOption.isCloudSearch) {
                            throw ErrorInfo(6017, "Local group search does not support pagination")
                        }
                        repository.searchGroups(repository.keywordList, searchOption)
                    }
                }

                SearchType.GroupMember -> {
                    if (repository._groupMemberHasMore.value) {
                        if (!searchOption.isCloudSearch) {
                            throw ErrorInfo(6017, "Local group member search does not support pagination")
                        }
                        repository.searchGroupMembers(repository.keywordList, searchOption)
                    }
                }

                SearchType.Message -> {
                    if (repository._messageHasMore.value) {
                        repository.searchMessages(repository.keywordList, searchOption)
                    }
                }

                else -> throw ErrorInfo(6017, "Invalid search type")
            }
        } catch (e: Throwable) {
            // An ErrorInfo keeps its own code and message. Any other throwable is reported as code
            // 6017 with a generic message.
            error = e as? ErrorInfo ?: ErrorInfo(6017, "Search more failed")
        }

        // The handler is called outside the try block, so an exception it throws does not produce
        // a second callback.
        if (error == null) {
            handler?.onSuccess()
        } else {
            handler?.onFailure(error.code, error.message ?: "Search more failed")
        }
    }
}
