/*
 * Suspends while the message manager looks up C2C receive-message options for the given user IDs,
 * returning a map whose values may be null.
 */
package io.trtc.tuikit.atomicxcore.impl.contact

import com.tencent.imsdk.v2.V2TIMManager
import io.trtc.tuikit.atomicxcore.api.conversation.ReceiveMessageOpt
import kotlinx.coroutines.suspendCancellableCoroutine

internal class GetReceiveOptLambda(
    private val repository: ContactStoreImpl,
    private val userIds: List<String>
) {
    /**
     * RefreshContactsLambda reads a missing or null entry as ReceiveMessageOpt.RECEIVE.
     */
    suspend operator fun invoke(): Map<String, ReceiveMessageOpt?> = suspendCancellableCoroutine { continuation ->
        val callback = ReceiveMessageOptCallback(continuation)
        V2TIMManager.getMessageManager().getC2CReceiveMessageOpt(userIds, callback)
    }
}
