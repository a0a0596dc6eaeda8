/*
 * Turns the SDK's friend-check callback into a coroutine result. On success it resumes with a map
 * from user ID to result type. On error it resumes with an ErrorInfo exception.
 */
package io.trtc.tuikit.atomicxcore.impl.contact

import com.tencent.imsdk.v2.V2TIMFriendCheckResult
import com.tencent.imsdk.v2.V2TIMValueCallback
import io.trtc.tuikit.atomicxcore.impl.common.ErrorInfo
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

/**
 * CancellableContinuation + V2TIMValueCallback，checkFriend 专用。
 * 成功时把 V2TIMFriendCheckResult 列表压成 userID -> FriendType。
 */
internal class FriendCheckCallback(
    private val continuation: CancellableContinuation<Map<String, Int>>,
) : V2TIMValueCallback<List<V2TIMFriendCheckResult>> {
    override fun onSuccess(result: List<V2TIMFriendCheckResult>) {
        // LinkedHashMap keeps the SDK's order; a repeated userID keeps its first position but
        // takes the last value.
        val map = LinkedHashMap<String, Int>()
        for (item in result) {
            // Results with a non-zero resultCode are dropped, so the map can hold fewer users than
            // were checked.
            if (item.resultCode == 0) {
                map[item.userID] = item.resultType
            }
        }
        continuation.resume(map)
    }

    override fun onError(code: Int, desc: String) {
        continuation.resumeWithException(ErrorInfo(code, desc))
    }
}
