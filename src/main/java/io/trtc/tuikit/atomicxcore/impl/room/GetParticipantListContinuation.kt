/*
 * Loads the participant list for a room and reports the result to an optional handler. The
 * attendee list is fetched on every call, while invitations and participants are fetched only
 * until one call completes both; the list is then rebuilt. On success the handler receives the
 * participant list and keyword flow values. On failure the error becomes a code and message.
 * isFetching stays true for the whole run.
 */
package io.trtc.tuikit.atomicxcore.impl.room

import com.tencent.cloud.tuikit.engine.common.TUICommonDefine
import io.trtc.tuikit.atomicxcore.api.ListResultCompletionHandler
import io.trtc.tuikit.atomicxcore.api.room.RoomParticipant

@Suppress("ReplaceNotNullAssertionWithElvisReturn")
internal suspend fun RoomParticipantStoreImpl.getParticipantList(
    roomId: String,
    cursor: String,
    completionHandler: ListResultCompletionHandler<RoomParticipant>?
) {
    isFetching = true
    runCatching {
        fetchAttendeeList(roomId)
        // Invitations and participants are only fetched on the first call
        if (!isInitialized) {
            fetchInvitationList(cursor)
            fetchParticipantList(cursor)
            // This is set only after both fetches succeed, so if either one throws, the next call
            // retries both.
            isInitialized = true
        }
        rebuildParticipantList()
        Unit
    }.onSuccess {
        completionHandler?.onSuccess(participantListFlow.value, keywordFlow.value)
    }.onFailure { exception ->
        val code: Int
        val msg: String
        // A RoomException keeps its own code and message. Any other error maps to FAILED, and a
        // null message becomes "unknown error".
        if (exception is RoomException) {
            code = exception.code
            msg = exception.errorMessage
        } else {
            code = TUICommonDefine.Error.FAILED.value
            msg = exception.message ?: "unknown error"
        }
        logger.error("handleError failed: $code, $msg")
        completionHandler?.onFailure(code, msg)
    }
    isFetching = false
}
