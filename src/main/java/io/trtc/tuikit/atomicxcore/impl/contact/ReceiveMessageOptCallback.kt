/*
 * Turns the SDK's receive-message-option query into a coroutine result. It resumes with a map from
 * user ID to the parsed ReceiveMessageOpt, or with an ErrorInfo on failure.
 */
package io.trtc.tuikit.atomicxcore.impl.contact

import com.tencent.imsdk.v2.V2TIMReceiveMessageOptInfo
import com.tencent.imsdk.v2.V2TIMValueCallback
import io.trtc.tuikit.atomicxcore.api.conversation.ReceiveMessageOpt
import io.trtc.tuikit.atomicxcore.impl.common.ErrorInfo
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

/**
 * CancellableContinuation + V2TIMValueCallback，getReceiveMessageOpt 专用。
 */
internal class ReceiveMessageOptCallback(
    private val continuation: CancellableContinuation<Map<String, ReceiveMessageOpt>>,
) : V2TIMValueCallback<List<V2TIMReceiveMessageOptInfo>> {

    override fun onSuccess(result: List<V2TIMReceiveMessageOptInfo>?) {
        val map = LinkedHashMap<String, ReceiveMessageOpt>()
        // A null result list resumes with an empty map instead of failing.
        result?.forEach { info ->
            val userId = info.userID ?: return@forEach
            map[userId] = ReceiveMessageOpt.parse(info.c2CReceiveMessageOpt)
        }
        continuation.resume(map)
    }

    override fun onError(code: Int, desc: String?) {
        continuation.resumeWithException(ErrorInfo(code, desc))
    }
}
