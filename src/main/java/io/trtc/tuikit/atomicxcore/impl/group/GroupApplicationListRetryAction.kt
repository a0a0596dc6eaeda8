/*
 * Waits the given delay in the calling coroutine, then requests the group application list again.
 * The new callback carries the same handler and the shared retry counter.
 */
package io.trtc.tuikit.atomicxcore.impl.group

import com.tencent.imsdk.v2.V2TIMManager
import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.delay

internal class GroupApplicationListRetryAction(
    private val delayMillis: Long,
    private val store: GroupStoreImpl,
    private val handler: CompletionHandler?,
    private val retryCount: Ref.IntRef
) {

    suspend operator fun invoke() {
        delay(delayMillis)
        V2TIMManager.getGroupManager().getGroupApplicationList(
            GroupApplicationListCallback(store, handler, retryCount)
        )
    }
}
