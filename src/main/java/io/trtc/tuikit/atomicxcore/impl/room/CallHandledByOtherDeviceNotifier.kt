/*
 * Turns an engine room-info value and a flag into a callable that tells a RoomListener another
 * device already handled the call.
 */
package io.trtc.tuikit.atomicxcore.impl.room

import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine
import io.trtc.tuikit.atomicxcore.api.room.RoomListener
import io.trtc.tuikit.atomicxcore.api.room.RoomStatus

internal class CallHandledByOtherDeviceNotifier(
    private val roomInfo: TUIRoomDefine.RoomInfo,
    private val handledByOtherDevice: Boolean
) : (RoomListener) -> Unit {
    override fun invoke(listener: RoomListener) {
        // The room info is converted with its status set to RUNNING, whatever state the engine
        // value carries; the flag passes through unchanged.
        listener.onCallHandledByOtherDevice(RoomModelConverter.toRoomInfoWithStatus(roomInfo, RoomStatus.RUNNING), handledByOtherDevice)
    }
}
