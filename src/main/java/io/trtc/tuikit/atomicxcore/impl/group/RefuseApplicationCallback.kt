/*
 * Runs after the SDK finishes refusing a group application. On success it marks the matching
 * application as refused by the current user in `store.applications`, then notifies the handler.
 * On error it only forwards the failure.
 */
package io.trtc.tuikit.atomicxcore.impl.group

import com.tencent.imsdk.v2.V2TIMCallback
import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import io.trtc.tuikit.atomicxcore.api.group.GroupApplicationHandledResult
import io.trtc.tuikit.atomicxcore.api.group.GroupApplicationHandledStatus
import io.trtc.tuikit.atomicxcore.api.group.GroupApplicationInfo
import kotlinx.coroutines.flow.update

internal class RefuseApplicationCallback(
    private val store: GroupStoreImpl,
    private val handler: CompletionHandler?,
    private val applicationInfo: GroupApplicationInfo
) : V2TIMCallback {

    override fun onError(code: Int, msg: String?) {
        // A null SDK message is replaced with a fixed text, so the handler always gets a non-null
        // message.
        handler?.onFailure(code, msg ?: "Refuse group application failed")
    }

    override fun onSuccess() {
        store.applications.update { list ->
            list.map {
                // Only an entry that is still `UNHANDLED` changes, so an application already
                // handled elsewhere keeps its status and result.
                if (it.applicationID == applicationInfo.applicationID &&
                    it.handledStatus == GroupApplicationHandledStatus.UNHANDLED) {
                    it.copy(
                        handledStatus = GroupApplicationHandledStatus.BY_MYSELF,
                        handledResult = GroupApplicationHandledResult.REFUSED
                    )
                } else it
            }
        }
        // The handler fires after the store update, so its callback already sees the refused
        // state.
        handler?.onSuccess()
    }
}
