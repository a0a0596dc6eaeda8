/*
 * Reports that an admin revoked a call invitation, converting the room, the invitation and the
 * admin's user info before calling onCallRevokedByAdmin.
 */
package io.trtc.tuikit.atomicxcore.impl.room

import com.tencent.cloud.tuikit.engine.extension.TUIConferenceInvitationManager
import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine
import io.trtc.tuikit.atomicxcore.api.room.RoomListener
import io.trtc.tuikit.atomicxcore.api.room.RoomStatus

internal class CallRevokedByAdminNotifier(
    private val roomInfo: TUIRoomDefine.RoomInfo,
    private val invitation: TUIConferenceInvitationManager.Invitation,
    private val userInfo: TUIRoomDefine.UserInfo
) : (RoomListener) -> Unit {
    override fun invoke(listener: RoomListener) {
        // The third argument is the user who revoked the call, converted through toRoomUser, not
        // the invitee.
        listener.onCallRevokedByAdmin(
            RoomModelConverter.toRoomInfoWithStatus(roomInfo, RoomStatus.RUNNING),
            RoomModelConverter.toRoomCall(invitation),
            RoomModelConverter.toRoomUser(userInfo)
        )
    }
}
