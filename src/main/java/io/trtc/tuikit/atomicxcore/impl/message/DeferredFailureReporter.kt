/*
 * Awaits a set of deferred results in list order and reports a single outcome to an optional
 * handler.
 */
package io.trtc.tuikit.atomicxcore.impl.message

import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import io.trtc.tuikit.atomicxcore.impl.common.ErrorInfo
import kotlinx.coroutines.Deferred

internal class DeferredFailureReporter(
    private val deferreds: List<Deferred<Result<Unit>>>,
    private val handler: CompletionHandler?,
) {
    /**
     * Only ErrorInfo failures are recorded, and each one replaces the previous error. A failure
     * with any other exception type still ends in onSuccess. A null handler receives nothing.
     */
    suspend fun report() {
        var failureOccurred = false
        var lastError: Pair<Int, String>? = null
        for (deferred in deferreds) {
            val queryResult = deferred.await()
            if (queryResult.isFailure) {
                val error = queryResult.exceptionOrNull()
                if (error is ErrorInfo) {
                    // A null error message is reported as an empty string.
                    lastError = Pair(error.code, error.message ?: "")
                }
                failureOccurred = true
            }
        }
        val reportedError = lastError
        if (failureOccurred && reportedError != null) {
            handler?.let { additionalCallback ->
                additionalCallback.onFailure(reportedError.first, reportedError.second)
            }
        } else {
            handler?.onSuccess()
        }
    }
}
