/*
 * Takes the result of a group search, merges it into the search store's paging state, and then
 * resumes the waiting coroutine with success or an ErrorInfo.
 */
package io.trtc.tuikit.atomicxcore.impl.search

import com.tencent.imsdk.v2.V2TIMGroupSearchResult
import com.tencent.imsdk.v2.V2TIMValueCallback
import io.trtc.tuikit.atomicxcore.api.search.GroupSearchInfo
import io.trtc.tuikit.atomicxcore.impl.common.ErrorInfo
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

class GroupSearchCallback(
    private val repository: SearchStoreImpl,
    private val continuation: Continuation<Unit>
) : V2TIMValueCallback<V2TIMGroupSearchResult> {

    override fun onSuccess(result: V2TIMGroupSearchResult?) {
        if (result == null) {
            // A null result resumes the coroutine with an exception, so it does not stay
            // suspended.
            continuation.resumeWithException(ErrorInfo(-1, "Internal error"))
            return
        }
        // The cursor is read before it is overwritten. If it is empty, this response is the first
        // page and replaces the list; otherwise the page is appended. A null next cursor is stored
        // as empty.
        val isFirst = repository.groupSearchCursor.isEmpty()
        repository.groupSearchCursor = result.nextCursor ?: ""
        // A group whose conversion yields null is dropped, so the list can be shorter than the
        // reply.
        val list = result.groupList.orEmpty().mapNotNull { repository.toGroupSearchInfo(it) }
        // Example: a first page of 20 sets the list to 20 items, and a later page of 5 read with a
        // non-empty cursor makes 25.
        repository.groupResults.value = if (isFirst) list else repository.groupResults.value + list
        repository.groupTotalCount.value = result.totalCount
        repository.groupHasMore.value = !result.isFinished
        continuation.resume(Unit)
    }

    override fun onError(code: Int, message: String?) {
        continuation.resumeWithException(ErrorInfo(code, message ?: "Group search failed"))
    }
}
