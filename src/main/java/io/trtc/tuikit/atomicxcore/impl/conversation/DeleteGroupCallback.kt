/*
 * After the SDK deletes a group, removes every matching name from groupNames and completes the
 * handler. An error leaves the list as it was and forwards the code, with a fallback for a null
 * description.
 */
package io.trtc.tuikit.atomicxcore.impl.conversation

import com.tencent.imsdk.v2.V2TIMCallback
import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import kotlinx.coroutines.flow.update

internal class DeleteGroupCallback(
    private val store: ConversationGroupStoreImpl,
    private val completionHandler: CompletionHandler?,
    private val groupName: String
) : V2TIMCallback {

    override fun onSuccess() {
        store.groupNames.update { it.filter { name -> name != groupName } }
        completionHandler?.onSuccess()
    }

    override fun onError(code: Int, desc: String?) {
        completionHandler?.onFailure(code, desc ?: "Unknown error")
    }
}
