/*
 * Waits a fixed delay, then sends a message through the store and turns the outcome into a Result.
 */
package io.trtc.tuikit.atomicxcore.impl.message

import io.trtc.tuikit.atomicxcore.api.message.MessageInfo
import kotlinx.coroutines.delay

internal class DelayedSendTask(
    private val delayMillis: Long,
    private val repository: MessageListStoreImpl,
    private val messageInfo: MessageInfo,
    private val conversationId: String,
) {
    suspend fun execute(): Result<Unit> {
        // The delay sits outside runCatching, so cancellation during the wait propagates and is
        // not returned as a failure.
        delay(delayMillis)
        return runCatching {
            repository.sendMessageAndAwait(messageInfo, conversationId)
        }
    }
}
