/*
 * Fetches info for several group IDs by suspending on the IM SDK request. It then hands the
 * handler either the converted group list or the error code and message.
 */
package io.trtc.tuikit.atomicxcore.impl.group

import com.tencent.imsdk.v2.V2TIMManager
import io.trtc.tuikit.atomicxcore.api.group.GroupInfoCompletionHandler
import io.trtc.tuikit.atomicxcore.impl.common.ErrorInfo
import kotlinx.coroutines.suspendCancellableCoroutine

internal class GetGroupsInfoAction(
    private val store: GroupStoreImpl,
    private val groupIds: List<String>,
    private val handler: GroupInfoCompletionHandler
) {

    suspend operator fun invoke() {
        try {
            val groupInfos = suspendCancellableCoroutine { continuation ->
                V2TIMManager.getGroupManager().getGroupsInfo(
                    groupIds,
                    GroupInfoResultCallback(continuation, store)
                )
            }
            handler.onSuccess(groupInfos)
        } catch (error: ErrorInfo) {
            handler.onFailure(error.code, error.message)
        }
    }
}
