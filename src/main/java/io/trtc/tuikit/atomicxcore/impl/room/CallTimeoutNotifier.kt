/*
 * Reports a timed-out call invitation to a RoomListener, converting the engine room info with
 * RUNNING status and the invitation into public models.
 */
package io.trtc.tuikit.atomicxcore.impl.room

import com.tencent.cloud.tuikit.engine.extension.TUIConferenceInvitationManager
import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine
import io.trtc.tuikit.atomicxcore.api.room.RoomListener
import io.trtc.tuikit.atomicxcore.api.room.RoomStatus

internal class CallTimeoutNotifier(
    private val roomInfo: TUIRoomDefine.RoomInfo,
    private val invitation: TUIConferenceInvitationManager.Invitation
) : (RoomListener) -> Unit {
    override fun invoke(listener: RoomListener) {
        // Only the room and the call are passed; the timeout carries no reason or user.
        listener.onCallTimeout(
            RoomModelConverter.toRoomInfoWithStatus(roomInfo, RoomStatus.RUNNING),
            RoomModelConverter.toRoomCall(invitation)
        )
    }
}
