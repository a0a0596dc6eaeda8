/*
 * SDK callback for accepting one group application. On success it marks the matching application
 * in the store as handled by the current user and agreed, then notifies the completion. Other
 * applications, and any entry with this ID that is already handled, are left as they are.
 */
package io.trtc.tuikit.atomicxcore.impl.group

import com.tencent.imsdk.v2.V2TIMCallback
import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import io.trtc.tuikit.atomicxcore.api.group.GroupApplicationHandledResult
import io.trtc.tuikit.atomicxcore.api.group.GroupApplicationHandledStatus
import io.trtc.tuikit.atomicxcore.api.group.GroupApplicationInfo
import kotlinx.coroutines.flow.update

class AcceptApplicationCallback(
    private val store: GroupStoreImpl,
    private val completion: CompletionHandler?,
    private val app: GroupApplicationInfo
) : V2TIMCallback {

    override fun onSuccess() {
        store.applications.update { list ->
            list.map {
                if (it.applicationID == app.applicationID &&
                    it.handledStatus == GroupApplicationHandledStatus.UNHANDLED
                ) {
                    it.copy(
                        handledStatus = GroupApplicationHandledStatus.BY_MYSELF,
                        handledResult = GroupApplicationHandledResult.AGREED
                    )
                } else {
                    it
                }
            }
        }
        completion?.onSuccess()
    }

    override fun onError(code: Int, desc: String?) {
        // A null description is replaced so the handler always gets a non-null message; the stored
        // applications are not touched on failure.
        completion?.onFailure(code, desc ?: "Accept group application failed")
    }
}
