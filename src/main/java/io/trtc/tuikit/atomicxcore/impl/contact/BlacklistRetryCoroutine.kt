/*
 * Performs one retry step. It suspends for the given wait, then issues a fresh getBlackList
 * request whose callback carries the same continuation and counter, so retries repeat until a
 * callback resumes the continuation.
 */
package io.trtc.tuikit.atomicxcore.impl.contact

import com.tencent.imsdk.v2.V2TIMManager
import io.trtc.tuikit.atomicxcore.api.contact.ContactInfo
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.delay
import kotlin.jvm.internal.Ref

internal suspend fun retryBlacklistFetch(
    waitMs: Long,
    continuation: CancellableContinuation<Map<String, ContactInfo>>,
    store: ContactStoreImpl,
    retryCount: Ref.IntRef
) {
    delay(waitMs)
    V2TIMManager.getFriendshipManager().getBlackList(
        BlacklistFetchCallback(continuation, store, retryCount)
    )
}
