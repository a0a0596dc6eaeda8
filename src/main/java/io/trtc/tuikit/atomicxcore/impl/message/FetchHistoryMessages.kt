package io.trtc.tuikit.atomicxcore.impl.message

import com.tencent.imsdk.v2.V2TIMManager
import com.tencent.imsdk.v2.V2TIMMessage
import com.tencent.imsdk.v2.V2TIMMessageListGetOption
import com.tencent.imsdk.v2.V2TIMValueCallback
import io.trtc.tuikit.atomicxcore.impl.common.ErrorInfo
import kotlin.coroutines.resume
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Loads one page of history for one side of a BidirectionalMessageFetch into [out]; a failure
 * comes back as a failed Result carrying an ErrorInfo.
 */
internal open class FetchHistoryMessages(
    repository: MessageListStoreImpl,
    private val option: V2TIMMessageListGetOption,
    private val out: Ref.ObjectRef<List<V2TIMMessage>>,
) {
    /**
     * Sets the order of the page written to out; the base keeps the SDK's order.
     */
    protected open fun arrange(messages: List<V2TIMMessage>): List<V2TIMMessage> = messages

    /**
     * Suspends until the SDK answers; both callbacks resume with a Result, so a failure is
     * returned, not thrown.
     */
    suspend fun execute(): Result<Unit> = suspendCancellableCoroutine { continuation ->
        V2TIMManager.getMessageManager().getHistoryMessageList(option, object : V2TIMValueCallback<List<V2TIMMessage>> {
            override fun onSuccess(messages: List<V2TIMMessage>?) {
                // A null list is stored as empty, so out is always set when the call succeeds.
                out.element = arrange(messages.orEmpty())
                continuation.resume(Result.success(Unit))
            }

            override fun onError(code: Int, desc: String?) {
                continuation.resume(Result.failure(ErrorInfo(code, desc ?: "")))
            }
        })
    }
}

/**
 * The older side: the SDK returns it newest first, and the merged list runs oldest first up to
 * the anchor.
 */
internal class FetchHistoryMessagesReversed(
    repository: MessageListStoreImpl,
    option: V2TIMMessageListGetOption,
    out: Ref.ObjectRef<List<V2TIMMessage>>,
) : FetchHistoryMessages(repository, option, out) {
    /**
     * For example, [m3, m2, m1] becomes [m1, m2, m3].
     */
    override fun arrange(messages: List<V2TIMMessage>): List<V2TIMMessage> = messages.reversed()
}
