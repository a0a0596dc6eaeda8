/*
 * Same mapping as DeviceRequestProcessedNotifier: it converts the request and the accompanying
 * user, then calls onDeviceRequestProcessed on a RoomParticipantListener.
 */
package io.trtc.tuikit.atomicxcore.impl.room

import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine
import io.trtc.tuikit.atomicxcore.api.room.RoomParticipantListener

internal class DeviceRequestProcessedSecondNotifier(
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
