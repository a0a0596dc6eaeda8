/*
 * Wraps a device request so that, when invoked with a participant listener, it reports the
 * requesting user's screen share as closed.
 */
package io.trtc.tuikit.atomicxcore.impl.room

import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine
import io.trtc.tuikit.atomicxcore.api.device.DeviceType
import io.trtc.tuikit.atomicxcore.api.room.RoomParticipantListener
import io.trtc.tuikit.atomicxcore.impl.room.RoomModelConverter.toRoomUser

class ScreenShareDeviceClosedNotifier(private val request: TUIRoomDefine.Request) :
    (RoomParticipantListener) -> Unit {
    override fun invoke(listener: RoomParticipantListener) {
        // The reported user is the request's sender, converted through toRoomUser.
        listener.onParticipantDeviceClosed(DeviceType.SCREEN_SHARE, toRoomUser(request.fromUser))
    }
}
