/*
 * Completes a history-clear request. Success dispatches onConversationHistoryMessageCleared with
 * the conversation ID through MessageEventDispatcher before calling onSuccess. Errors skip the
 * event and forward code and description as given.
 */
package io.trtc.tuikit.atomicxcore.impl.conversation

import com.tencent.imsdk.v2.V2TIMCallback
import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import io.trtc.tuikit.atomicxcore.impl.common.MessageEventDispatcher

internal class ClearHistoryReportCallback(
    private val conversationID: String,
    private val completionHandler: CompletionHandler?
) : V2TIMCallback {

    override fun onSuccess() {
        
        MessageEventDispatcher.dispatchEvent(
            "onConversationHistoryMessageCleared",
            mapOf("conversationID" to conversationID)
        )

        completionHandler?.onSuccess()
    }

    override fun onError(code: Int, desc: String) {
        completionHandler?.onFailure(code, desc)
    }
}
