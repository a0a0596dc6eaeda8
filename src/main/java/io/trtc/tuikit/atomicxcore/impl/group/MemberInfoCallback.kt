/*
 * Turns the IM SDK's callback for a group member query into a result for a suspended coroutine. An
 * error resumes it with an ErrorInfo failure. A result is converted through the store and
 * returned, and the server's paging cursor is saved on the store.
 */
package io.trtc.tuikit.atomicxcore.impl.group

import com.tencent.imsdk.v2.V2TIMGroupMemberInfoResult
import com.tencent.imsdk.v2.V2TIMValueCallback
import io.trtc.tuikit.atomicxcore.api.group.GroupMember
import io.trtc.tuikit.atomicxcore.impl.common.ErrorInfo
import io.trtc.tuikit.atomicxcore.impl.contact.ContinuationResumer
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

class MemberInfoCallback(
    private val repository: GroupMemberStoreImpl,
    private val continuation: CancellableContinuation<List<GroupMember>>,
) : V2TIMValueCallback<V2TIMGroupMemberInfoResult> {

    override fun onError(code: Int, desc: String?) {
        ContinuationResumer.resumeWithFailure(ErrorInfo(code, desc), continuation)
    }

    override fun onSuccess(result: V2TIMGroupMemberInfoResult?) {
        // A null result yields an empty list rather than a failure.
        val sdkList = result?.memberInfoList ?: listOf()
        val list = sdkList.map { repository.toGroupMember(it) }
        // Saved before resuming, so the caller reads the new cursor once it continues. A cursor of
        // 0 is treated by MoreGroupMembersLoader as no further page.
        repository.nextSeq = if (result != null) {
            result.nextSeq
        } else {
            0L
        }
        continuation.resume(list)
    }
}
