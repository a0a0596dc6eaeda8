package io.trtc.tuikit.atomicxcore.impl.conversation

import com.tencent.imsdk.v2.V2TIMConversationOperationResult
import com.tencent.imsdk.v2.V2TIMValueCallback
import io.trtc.tuikit.atomicxcore.api.CompletionHandler

/**
 * Reports the per-conversation results of adding conversations to a group or removing them from
 * it: the first failed conversation fails the operation.
 */
internal class FetchConversationListCallback(
    private val store: ConversationGroupStoreImpl,
    private val completionHandler: CompletionHandler?
) : V2TIMValueCallback<List<V2TIMConversationOperationResult>> {

    /**
     * A null result list is passed on unchanged, and handleOperationResults decides what it means.
     */
    override fun onSuccess(operationResultList: List<V2TIMConversationOperationResult>?) {
        ConversationGroupStoreImpl.handleOperationResults(store, operationResultList, completionHandler)
    }

    override fun onError(code: Int, desc: String?) {
        // A failure of the whole call reports the SDK code, with "Unknown error" when there is no
        // description.
        completionHandler?.onFailure(code, desc ?: "Unknown error")
    }
}
