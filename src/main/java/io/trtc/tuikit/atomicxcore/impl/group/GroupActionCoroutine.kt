/*
 * Runs an ownership transfer for one group and user through the store, reporting success or an
 * ErrorInfo failure to the optional completion; any other exception propagates out of run.
 */
package io.trtc.tuikit.atomicxcore.impl.group

import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import io.trtc.tuikit.atomicxcore.impl.common.ErrorInfo

class GroupActionCoroutine(
    private val store: GroupStoreImpl,
    private val groupID: String,
    private val userID: String,
    private val completion: CompletionHandler?
) {

    suspend fun run() {
        try {
            store.transferOwner(groupID, userID)
            completion?.onSuccess()
        } catch (it: ErrorInfo) {
            completion?.onFailure(it.code, it.message)
        }
    }
}
