/*
 * Takes a user search result, turns each user into a UserProfile, merges the page into the search
 * store, and then resumes the waiting coroutine.
 */
package io.trtc.tuikit.atomicxcore.impl.search

import com.tencent.imsdk.v2.V2TIMUserSearchResult
import com.tencent.imsdk.v2.V2TIMValueCallback
import io.trtc.tuikit.atomicxcore.api.login.UserProfile
import io.trtc.tuikit.atomicxcore.impl.common.ErrorInfo
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

class UserSearchCallback(
    private val repository: SearchStoreImpl,
    private val continuation: Continuation<Unit>
) : V2TIMValueCallback<V2TIMUserSearchResult> {

    override fun onSuccess(result: V2TIMUserSearchResult?) {
        if (result == null) {
            continuation.resumeWithException(ErrorInfo(-1, "Internal error"))
            return
        }
        // Reading the cursor before overwriting it decides between replacing and appending. An
        // empty cursor means the first page, so a page of 10 replaces the list and a following
        // page of 10 makes 20.
        val isFirst = repository.userSearchCursor.isEmpty()
        repository.userSearchCursor = result.nextCursor ?: ""
        val list = result.userList.orEmpty().map {
            // A null userID becomes an empty string, while the nickname, face URL and birthday are
            // copied as they arrive.
            UserProfile(it.userID ?: "", it.nickName, it.faceUrl).apply {
                birthday = it.birthday
            }
        }
        repository.userResults.value = if (isFirst) list else repository.userResults.value + list
        // The total count and the has-more flag come from this latest page and replace the earlier
        // values.
        repository.userTotalCount.value = result.totalCount
        repository.userHasMore.value = !result.isFinished
        continuation.resume(Unit)
    }

    override fun onError(code: Int, message: String?) {
        // The SDK error code is kept, and the fallback text is used only when no message is given.
        continuation.resumeWithException(ErrorInfo(code, message ?: "User search failed"))
    }
}
