/*
 * Reports a processed device request to a RoomParticipantListener, converting both the engine
 * request and the user info that came with it.
 */
package io.trtc.tuikit.atomicxcore.impl.room

import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine
import io.trtc.tuikit.atomicxcore.api.room.RoomParticipantListener

internal class DeviceRequestProcessedNotifier(
    private val request: TUIRoomDefine.Request,
    private val userInfo: TUIRoomDefine.UserInfo
) : (RoomParticipantListener) -> Unit {
    /**
     * The request and the user are converted separately, through toDeviceRequestInfo and
     * toRoomUser, at each invoke.
     */
    override fun invoke(listener: RoomParticipantListener) {
        listener.onDeviceRequestProcessed(
            RoomModelConverter.toDeviceRequestInfo(request),
            RoomModelConverter.toRoomUser(userInfo)
        )
    }
}
