/*
 * Bridges the SDK result of clearing a conversation's history: success dispatches the
 * onConversationHistoryMessageCleared event with the conversation ID, then completes the handler.
 */
package io.trtc.tuikit.atomicxcore.impl.conversation

import com.tencent.imsdk.v2.V2TIMCallback
import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import io.trtc.tuikit.atomicxcore.impl.common.MessageEventDispatcher

internal class ClearHistoryCallback(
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
        // Failure dispatches no event and forwards the code and description unchanged.
        completionHandler?.onFailure(code, desc)
    }
}
