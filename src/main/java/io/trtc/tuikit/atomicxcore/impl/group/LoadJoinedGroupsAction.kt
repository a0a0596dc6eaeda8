/*
 * Loads the groups the user has joined and converts each through the store. It replaces the
 * store's whole group list with the result, then completes the handler. ErrorInfo failures go to
 * the handler instead, with the store untouched.
 */
package io.trtc.tuikit.atomicxcore.impl.group

import com.tencent.imsdk.v2.V2TIMGroupInfo
import com.tencent.imsdk.v2.V2TIMManager
import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import io.trtc.tuikit.atomicxcore.impl.common.ErrorInfo
import kotlinx.coroutines.suspendCancellableCoroutine

internal class LoadJoinedGroupsAction(
    private val store: GroupStoreImpl,
    private val handler: CompletionHandler?
) {

    suspend operator fun invoke() {
        try {
            val v2GroupInfoList = suspendCancellableCoroutine<List<V2TIMGroupInfo>> { continuation ->
                V2TIMManager.getGroupManager().getJoinedGroupList(GroupListContinuationCallback(continuation))
            }
            val groupInfoList = v2GroupInfoList.map { with(store) { it.toGroupInfo() } }
            // Replacing the list rather than merging drops any cached group not returned by this
            // request.
            store.groups.value = groupInfoList
            handler?.onSuccess()
        } catch (error: ErrorInfo) {
            handler?.onFailure(error.code, error.message)
        }
    }
}
