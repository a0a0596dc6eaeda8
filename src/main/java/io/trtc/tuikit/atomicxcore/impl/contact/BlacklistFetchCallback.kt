/*
 * Turns the SDK's blacklist fetch callback into a result for a suspended coroutine. On error 6015
 * it launches retryBlacklistFetch on the store's scope and passes along the same continuation and
 * retry counter. Any other error fails the continuation through ContinuationResumer. A success
 * resumes it with the blocked users keyed by user ID.
 */
package io.trtc.tuikit.atomicxcore.impl.contact

import com.tencent.imsdk.v2.V2TIMFriendInfo
import com.tencent.imsdk.v2.V2TIMValueCallback
import io.trtc.tuikit.atomicxcore.api.contact.ContactInfo
import io.trtc.tuikit.atomicxcore.impl.common.ErrorInfo
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.launch
import kotlin.coroutines.resume
import kotlin.jvm.internal.Ref

class BlacklistFetchCallback(
    private val continuation: CancellableContinuation<Map<String, ContactInfo>>,
    private val store: ContactStoreImpl,
    private val retryCount: Ref.IntRef
) : V2TIMValueCallback<List<V2TIMFriendInfo>> {

    override fun onError(code: Int, desc: String?) {
        // Error 6015 is retried with a delay growing per attempt, capped at 50 ms
        if (code == 6015) {
            // Worked values: counts 0, 1 and 2 wait 10, 15 and 20 ms, and from count 8 on the wait
            // stays at 50 ms.
            val waitMs = (10L + retryCount.element * 5L).coerceAtMost(50L)
            // The counter is bumped before launching because every callback in the retry chain
            // shares this IntRef, so the next failure computes a longer wait.
            retryCount.element++
            store.scope.launch {
                retryBlacklistFetch(waitMs, continuation, store, retryCount)
            }
            // Returning without resuming leaves the continuation open for the retried request's
            // callback to finish.
            return
        }
        ContinuationResumer.resumeWithFailure(ErrorInfo(code, desc), continuation)
    }

    override fun onSuccess(blackList: List<V2TIMFriendInfo>?) {
        // A null list resumes with an empty map, and duplicate user IDs keep the last entry.
        val result = blackList?.map { ContactStoreImpl.toContactInfo(it).apply { isInBlacklist = true } }
            ?.associateBy { it.userID }.orEmpty()
        continuation.resume(result)
    }
}
