/*
 * Adapts the SDK's list value callback to a suspended coroutine, so that an error code and message
 * resume it as a failure carrying ErrorInfo.
 */
package io.trtc.tuikit.atomicxcore.impl.message

import com.tencent.imsdk.v2.V2TIMValueCallback
import io.trtc.tuikit.atomicxcore.impl.common.ErrorInfo
import io.trtc.tuikit.atomicxcore.impl.contact.ContinuationResumer
import kotlinx.coroutines.CancellableContinuation

internal class ContinuationValueCallback(
    private val continuation: CancellableContinuation<List<*>>,
) : V2TIMValueCallback<List<*>> {
    override fun onError(code: Int, message: String?) {
        ContinuationResumer.resumeWithFailure(ErrorInfo(code, message), continuation)
    }

    /**
     * The list is passed through as returned, untyped and unfiltered.
     */
    override fun onSuccess(value: List<*>) {
        continuation.resumeWith(Result.success(value))
    }
}
