/*
 * Builds a participant-device-closed event from an engine request and delivers it to a
 * RoomParticipantListener.
 */
package io.trtc.tuikit.atomicxcore.impl.room

import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine
import io.trtc.tuikit.atomicxcore.api.device.DeviceType
import io.trtc.tuikit.atomicxcore.api.room.RoomParticipantListener

internal class ParticipantDeviceClosedNotifier(private val request: TUIRoomDefine.Request) :
    (RoomParticipantListener) -> Unit {
    override fun invoke(listener: RoomParticipantListener) {
    // The device type is fixed to MICROPHONE in every case, and the user reported is the request's
    // fromUser.
    listener.onParticipantDeviceClosed(DeviceType.MICROPHONE, RoomModelConverter.toRoomUser(request.fromUser))
    }
}
