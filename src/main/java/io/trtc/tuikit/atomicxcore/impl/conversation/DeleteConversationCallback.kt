/*
 * On a confirmed deletion, removes the conversation from the list store by ID and completes the
 * handler. Failures leave the list unchanged and forward the code, with "Unknown error" replacing
 * a null description.
 */
package io.trtc.tuikit.atomicxcore.impl.conversation

import com.tencent.imsdk.v2.V2TIMCallback
import io.trtc.tuikit.atomicxcore.api.CompletionHandler

internal class DeleteConversationCallback(
    private val store: ConversationListStoreImpl,
    private val completionHandler: CompletionHandler?,
    private val conversationID: String
) : V2TIMCallback {

    override fun onSuccess() {
        store.conversationListFlow.value =
            store.conversationListFlow.value.filterNot { it.conversationID == conversationID }
        completionHandler?.onSuccess()
    }

    override fun onError(code: Int, desc: String?) {
        completionHandler?.onFailure(code, desc ?: "Unknown error")
    }
}
