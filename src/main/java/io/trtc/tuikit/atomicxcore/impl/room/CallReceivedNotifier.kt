/*
 * Captures an incoming conference invitation and, when invoked with a RoomListener, converts the
 * engine values and delivers them through onCallReceived.
 */
package io.trtc.tuikit.atomicxcore.impl.room

import com.tencent.cloud.tuikit.engine.extension.TUIConferenceInvitationManager
import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine
import io.trtc.tuikit.atomicxcore.api.room.RoomListener
import io.trtc.tuikit.atomicxcore.api.room.RoomStatus

internal class CallReceivedNotifier(
    private val roomInfo: TUIRoomDefine.RoomInfo,
    private val invitation: TUIConferenceInvitationManager.Invitation,
    private val extensionInfo: String
) : (RoomListener) -> Unit {
    override fun invoke(listener: RoomListener) {
        // Conversion happens at each invoke rather than at construction, so the status is RUNNING
        // and the extension string passes through as given.
        listener.onCallReceived(
            RoomModelConverter.toRoomInfoWithStatus(roomInfo, RoomStatus.RUNNING),
            RoomModelConverter.toRoomCall(invitation),
            extensionInfo
        )
    }
}
