/*
 * Bridges the SDK's group-info callback into a suspended coroutine. Success resumes it with
 * converted groups, and failure resumes it with an ErrorInfo for the caller to catch.
 */
package io.trtc.tuikit.atomicxcore.impl.group

import com.tencent.imsdk.v2.V2TIMGroupInfoResult
import com.tencent.imsdk.v2.V2TIMValueCallback
import io.trtc.tuikit.atomicxcore.api.group.GroupInfo
import io.trtc.tuikit.atomicxcore.impl.common.ErrorInfo
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CancellableContinuation

internal class GroupInfoResultCallback(
    private val continuation: CancellableContinuation<List<GroupInfo>>,
    private val store: GroupStoreImpl
) : V2TIMValueCallback<List<V2TIMGroupInfoResult>> {

    override fun onSuccess(resultList: List<V2TIMGroupInfoResult>) {
        // Entries with a nonzero result code are dropped, so the list can be shorter than the IDs
        // requested.
        continuation.resume(
            resultList.filter { it.resultCode == 0 }.map { with(store) { it.groupInfo.toGroupInfo() } }.toList()
        )
    }

    override fun onError(code: Int, desc: String?) {
        continuation.resumeWithException(ErrorInfo(code, desc))
    }
}
