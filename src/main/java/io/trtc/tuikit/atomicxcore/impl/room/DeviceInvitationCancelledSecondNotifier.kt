/*
 * Same mapping as DeviceInvitationCancelledNotifier: it converts the engine request and reports it
 * through onDeviceInvitationCancelled on a RoomParticipantListener.
 */
package io.trtc.tuikit.atomicxcore.impl.room

import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine
import io.trtc.tuikit.atomicxcore.api.room.RoomParticipantListener

internal class DeviceInvitationCancelledSecondNotifier(private val request: TUIRoomDefine.Request) :
    (RoomParticipantListener) -> Unit {
    override fun invoke(listener: RoomParticipantListener) {
        listener.onDeviceInvitationCancelled(RoomModelConverter.toDeviceRequestInfo(request))
    }
}
