package io.trtc.tuikit.atomicxcore.impl.contact

import com.tencent.imsdk.common.IMLog
import io.trtc.tuikit.atomicxcore.api.conversation.ReceiveMessageOpt
import io.trtc.tuikit.atomicxcore.impl.common.ErrorInfo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async

/**
 * Wraps block so that an ErrorInfo becomes the fallback map rather than a failed Deferred. Other
 * exceptions still make the Deferred fail.
 */
internal object SafeAsync {
    // Runs block asynchronously; on ErrorInfo logs it and yields the fallback map
    fun safeAsync(
        scope: CoroutineScope,
        empty: Map<String, ReceiveMessageOpt>,
        block: suspend () -> Map<String, ReceiveMessageOpt>,
    ): Deferred<Map<String, ReceiveMessageOpt>> =
        scope.async {
            try {
                block()
            } catch (e: ErrorInfo) {
                IMLog.e("ContactStoreImpl", "safeAsync error: $e")
                // The caller supplies the fallback, typically an empty map, so that one failed
                // lookup does not break a merge of several results.
                empty
            }
        }
}
