/*
 * After the SDK renames a group, rewrites each entry equal to oldName in groupNames to newName and
 * completes the handler. An unknown oldName leaves the list unchanged, so nothing is added. Errors
 * leave the list as it was.
 */
package io.trtc.tuikit.atomicxcore.impl.conversation

import com.tencent.imsdk.v2.V2TIMCallback
import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import kotlinx.coroutines.flow.update

internal class RenameGroupCallback(
    private val store: ConversationGroupStoreImpl,
    private val completionHandler: CompletionHandler?,
    private val oldName: String,
    private val newName: String
) : V2TIMCallback {

    override fun onSuccess() {
        store.groupNames.update { currentList ->
            if (currentList.contains(oldName)) {
                currentList.map { if (it == oldName) newName else it }
            } else {
                currentList
            }
        }
        completionHandler?.onSuccess()
    }

    override fun onError(code: Int, desc: String?) {
        completionHandler?.onFailure(code, desc ?: "Unknown error")
    }
}
