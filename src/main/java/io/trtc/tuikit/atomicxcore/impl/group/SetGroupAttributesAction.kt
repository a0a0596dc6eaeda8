/*
 * Fetches attributes of one group from the IM SDK and writes them into that group's cached entry
 * in the store, then completes the handler. ErrorInfo failures are passed to the handler with the
 * store left untouched.
 */
package io.trtc.tuikit.atomicxcore.impl.group

import com.tencent.imsdk.v2.V2TIMManager
import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import io.trtc.tuikit.atomicxcore.impl.common.ErrorInfo
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.suspendCancellableCoroutine

internal class SetGroupAttributesAction(
    private val store: GroupStoreImpl,
    private val groupId: String,
    private val attributeKeys: List<String>?,
    private val handler: CompletionHandler?
) {

    suspend operator fun invoke() {
        try {
            val attributes = suspendCancellableCoroutine<Map<String, String>> { continuation ->
                V2TIMManager.getGroupManager().getGroupAttributes(
                    groupId,
                    attributeKeys,
                    GroupMapContinuationCallback(continuation)
                )
            }
            // update applies the change atomically against the current list. If no cached group
            // has this ID, the list keeps its contents and the fetched attributes are discarded.
            store.groups.update { groups ->
                groups.map {
                    if (it.groupID == groupId) it.copy(groupAttributes = attributes) else it
                }
            }
            handler?.onSuccess()
        } catch (error: ErrorInfo) {
            handler?.onFailure(error.code, error.message)
        }
    }
}
