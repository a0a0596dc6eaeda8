/*
 * Converts a rejected engine invitation into public room models and reports it to a RoomListener,
 * mapping the engine's rejection reason onto CallRejectionReason.
 */
package io.trtc.tuikit.atomicxcore.impl.room

import com.tencent.cloud.tuikit.engine.extension.TUIConferenceInvitationManager
import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine
import io.trtc.tuikit.atomicxcore.api.room.CallRejectionReason
import io.trtc.tuikit.atomicxcore.api.room.RoomListener
import io.trtc.tuikit.atomicxcore.api.room.RoomStatus

internal class CallRejectedNotifier(
    private val roomInfo: TUIRoomDefine.RoomInfo,
    private val invitation: TUIConferenceInvitationManager.Invitation,
    private val rejectedReason: TUIConferenceInvitationManager.RejectedReason
) : (RoomListener) -> Unit {
    override fun invoke(listener: RoomListener) {
        // The room status is set to RUNNING, as in the other call notifiers.
        val info = RoomModelConverter.toRoomInfoWithStatus(roomInfo, RoomStatus.RUNNING)
        val call = RoomModelConverter.toRoomCall(invitation)
        // A plain refusal maps to REJECTED and being busy in another conference maps to
        // IN_OTHER_ROOM; because this when is used as a value, it must cover every engine reason,
        // so adding one there stops this from compiling.
        val reason = when (rejectedReason) {
            TUIConferenceInvitationManager.RejectedReason.REJECT_TO_ENTER -> CallRejectionReason.REJECTED
            TUIConferenceInvitationManager.RejectedReason.IN_OTHER_CONFERENCE -> CallRejectionReason.IN_OTHER_ROOM
        }
        listener.onCallRejected(info, call, reason)
    }
}
