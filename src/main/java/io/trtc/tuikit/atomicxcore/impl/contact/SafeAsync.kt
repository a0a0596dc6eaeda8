/*
 * Starts a child async task that returns the given fallback value when the block throws ErrorInfo,
 * logging the error first. Other exceptions still fail the Deferred.
 */
package io.trtc.tuikit.atomicxcore.impl.contact

import com.tencent.imsdk.common.IMLog
import io.trtc.tuikit.atomicxcore.impl.common.ErrorInfo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async

internal fun <T> CoroutineScope.safeAsync(
    empty: T,
    block: suspend () -> T,
): Deferred<T> =
    async {
        try {
            block()
        } catch (e: ErrorInfo) {
            IMLog.e("ContactStoreImpl", "safeAsync error: $e")
            empty
        }
    }
