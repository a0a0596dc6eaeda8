/*
 * Wraps an engine request and, when invoked, passes its converted device-request info to a
 * RoomParticipantListener's onDeviceInvitationReceived callback.
 */
package io.trtc.tuikit.atomicxcore.impl.room

import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine
import io.trtc.tuikit.atomicxcore.api.room.RoomParticipantListener

internal class DeviceInvitationReceivedNotifier(private val request: TUIRoomDefine.Request) :
    (RoomParticipantListener) -> Unit {
    override fun invoke(listener: RoomParticipantListener) {
        listener.onDeviceInvitationReceived(RoomModelConverter.toDeviceRequestInfo(request))
    }
}
