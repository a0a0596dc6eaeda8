/*
 * Receives the group application list from the IM SDK, stores the unread count and mapped
 * applications in the store, then completes the handler. On error code 6015 it instead launches a
 * GroupApplicationListRetryAction on the store scope. That action waits and then sends a new
 * request with a fresh callback sharing the same retry counter, so the delay grows across the
 * whole chain of attempts.
 */
package io.trtc.tuikit.atomicxcore.impl.group

import com.tencent.imsdk.v2.V2TIMGroupApplicationResult
import com.tencent.imsdk.v2.V2TIMValueCallback
import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import io.trtc.tuikit.atomicxcore.api.group.GroupApplicationHandledResult
import io.trtc.tuikit.atomicxcore.api.group.GroupApplicationHandledStatus
import io.trtc.tuikit.atomicxcore.api.group.GroupApplicationInfo
import io.trtc.tuikit.atomicxcore.api.group.GroupApplicationType
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.launch

internal class GroupApplicationListCallback(
    private val store: GroupStoreImpl,
    private val handler: CompletionHandler?,
    private val retryCount: Ref.IntRef
) : V2TIMValueCallback<V2TIMGroupApplicationResult> {

    override fun onSuccess(result: V2TIMGroupApplicationResult?) {
        // A null result resets the unread count to 0. A null list leaves the stored applications
        // unchanged, yet the handler still gets success.
        store.applicationUnreadCount.value = result?.unreadCount ?: 0
        result?.groupApplicationList?.let { list ->
            store.applications.value = list.map { v2Application ->
                GroupApplicationInfo(
                    applicationID = "${v2Application.groupID}_${v2Application.applicationType}_" +
                            "${v2Application.addTime}_${v2Application.fromUser ?: ""}_${v2Application.toUser ?: ""}",
                    groupID = v2Application.groupID,
                    fromUser = v2Application.fromUser,
                    fromUserNickname = v2Application.fromUserNickName,
                    fromUserAvatarURL = v2Application.fromUserFaceUrl,
                    toUser = v2Application.toUser,
                    addTime = v2Application.addTime,
                    requestMsg = v2Application.requestMsg,
                    handledMsg = v2Application.handledMsg,
                    handledStatus = GroupApplicationHandledStatus.parse(v2Application.handleStatus),
                    handledResult = GroupApplicationHandledResult.parse(v2Application.handleResult),
                    type = GroupApplicationType.parse(v2Application.applicationType),
                    application = v2Application
                )
            }
        }
        handler?.onSuccess()
    }

    override fun onError(code: Int, desc: String?) {
        if (code == 6015) {
            // Retry after a delay that grows with each attempt, capped at 50 ms
            val delayMillis = minOf(10L + retryCount.element * 5L, 50L)
            retryCount.element++
            store.scope.launch {
                GroupApplicationListRetryAction(delayMillis, store, handler, retryCount).invoke()
            }
            // Returning here leaves the handler for the retried request to complete.
            return
        }
        handler?.onFailure(code, desc ?: "Get group application list failed")
    }
}
