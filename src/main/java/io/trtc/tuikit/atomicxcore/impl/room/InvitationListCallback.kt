/*
 * Turns the callback-based invitation-list fetch into a coroutine result. Success resumes the
 * suspended caller with the raw result. Failure logs the error through the store's logger and
 * resumes the caller with a RoomException that carries the engine error code and message.
 */
package io.trtc.tuikit.atomicxcore.impl.room

import com.tencent.cloud.tuikit.engine.common.TUICommonDefine
import com.tencent.cloud.tuikit.engine.extension.TUIConferenceInvitationManager
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

class InvitationListCallback(
    private val continuation: Continuation<TUIConferenceInvitationManager.InvitationListResult>,
    private val manager: RoomParticipantStoreImpl
) : TUIConferenceInvitationManager.GetInvitationListCallback {

    override fun onSuccess(result: TUIConferenceInvitationManager.InvitationListResult) {
        continuation.resume(result)
    }

    override fun onError(error: TUICommonDefine.Error, message: String) {
        manager.logger.error("fetchInvitationList, onError error:$error,message:$message")
        // The caller's suspension point throws this exception instead of returning a result.
        continuation.resumeWithException(RoomException(error.value, message))
    }
}
