/*
 * Turns the SDK's friend info query callback into a result for a suspended coroutine. It resumes
 * with the results keyed by each friend's user ID, or fails the continuation with the SDK's code
 * and description.
 */
package io.trtc.tuikit.atomicxcore.impl.contact

import com.tencent.imsdk.v2.V2TIMFriendInfoResult
import com.tencent.imsdk.v2.V2TIMValueCallback
import io.trtc.tuikit.atomicxcore.impl.common.ErrorInfo
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

class FriendInfoResultCallback(
    private val continuation: CancellableContinuation<Map<String, V2TIMFriendInfoResult>>
) : V2TIMValueCallback<List<V2TIMFriendInfoResult>> {

    override fun onError(code: Int, desc: String?) {
        ContinuationResumer.resumeWithFailure(ErrorInfo(code, desc), continuation)
    }

    override fun onSuccess(result: List<V2TIMFriendInfoResult>?) {
        // Results that lack friendInfo or a user ID collapse onto one shared key, so only the last
        // of them survives. A null list yields an empty map.
        val resultMap = result?.associateBy { it.friendInfo?.userID.orEmpty() }.orEmpty()
        continuation.resume(resultMap)
    }

}
