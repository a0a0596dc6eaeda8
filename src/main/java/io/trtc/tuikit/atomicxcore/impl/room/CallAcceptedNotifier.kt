/*
 * Bundles an engine room and the accepted invitation so that a room listener can be called later.
 * When invoked, it converts both to API models and calls onCallAccepted.
 */
package io.trtc.tuikit.atomicxcore.impl.room

import com.tencent.cloud.tuikit.engine.extension.TUIConferenceInvitationManager
import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine
import io.trtc.tuikit.atomicxcore.api.room.RoomListener
import io.trtc.tuikit.atomicxcore.api.room.RoomStatus

internal class CallAcceptedNotifier(
    private val roomInfo: TUIRoomDefine.RoomInfo,
    private val invitation: TUIConferenceInvitationManager.Invitation
) : (RoomListener) -> Unit {
    override fun invoke(listener: RoomListener) {
        // RUNNING is passed as a fixed status, not taken from roomInfo or the invitation.
        listener.onCallAccepted(
            RoomModelConverter.toRoomInfoWithStatus(roomInfo, RoomStatus.RUNNING),
            RoomModelConverter.toRoomCall(invitation)
        )
    }
}
