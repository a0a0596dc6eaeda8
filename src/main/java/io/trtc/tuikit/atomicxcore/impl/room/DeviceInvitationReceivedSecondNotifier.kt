/*
 * Same mapping as DeviceInvitationReceivedNotifier: it converts the engine request and reports it
 * through onDeviceInvitationReceived on a RoomParticipantListener.
 */
package io.trtc.tuikit.atomicxcore.impl.room

import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine
import io.trtc.tuikit.atomicxcore.api.room.RoomParticipantListener

internal class DeviceInvitationReceivedSecondNotifier(private val request: TUIRoomDefine.Request) :
    (RoomParticipantListener) -> Unit {
    override fun invoke(listener: RoomParticipantListener) {
        listener.onDeviceInvitationReceived(RoomModelConverter.toDeviceRequestInfo(request))
    }
}
