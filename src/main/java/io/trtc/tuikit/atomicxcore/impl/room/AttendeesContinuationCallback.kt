/*
 * Turns the callback-based scheduled-attendee fetch into a coroutine result. Success resumes the
 * suspended caller with the raw result. Failure logs the error through the store's logger and
 * resumes the caller with a RoomException that carries the engine error code and message.
 */
package io.trtc.tuikit.atomicxcore.impl.room

import com.tencent.cloud.tuikit.engine.common.TUICommonDefine
import com.tencent.cloud.tuikit.engine.extension.TUIConferenceListManager
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

class AttendeesContinuationCallback(
    private val continuation: Continuation<TUIConferenceListManager.ScheduledAttendeesResult>,
    private val manager: RoomParticipantStoreImpl
) : TUIConferenceListManager.FetchScheduledAttendeesCallback {

    override fun onSuccess(result: TUIConferenceListManager.ScheduledAttendeesResult) {
        continuation.resume(result)
    }

    override fun onError(error: TUICommonDefine.Error, message: String) {
        manager.logger.error("fetchAttendeeList, onError error:$error,message:$message")
        // The caller's suspension point throws this exception instead of returning a result.
        continuation.resumeWithException(RoomException(error.value, message))
    }
}
