/*
 * Bridges the callback-style CompletionHandler to a suspended coroutine: success resumes it with
 * Unit, and failure resumes it by throwing an ErrorInfo built from the code and description.
 */
package io.trtc.tuikit.atomicxcore.impl.message

import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import io.trtc.tuikit.atomicxcore.impl.common.ErrorInfo
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

internal class ContinuationCompletionHandler(private val continuation: CancellableContinuation<Unit>) : CompletionHandler {

    override fun onFailure(code: Int, desc: String) {
        continuation.resumeWithException(ErrorInfo(code, desc))
    }

    override fun onSuccess() {
        continuation.resume(Unit)
    }
}
