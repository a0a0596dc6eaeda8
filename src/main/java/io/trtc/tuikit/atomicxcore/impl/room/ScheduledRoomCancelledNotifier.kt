/*
 * Tells a RoomListener that a scheduled room was cancelled, converting the engine conference info
 * and the accompanying user info into public models.
 */
package io.trtc.tuikit.atomicxcore.impl.room

import com.tencent.cloud.tuikit.engine.extension.TUIConferenceListManager
import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine
import io.trtc.tuikit.atomicxcore.api.room.RoomListener

internal class ScheduledRoomCancelledNotifier(
    private val conferenceInfo: TUIConferenceListManager.ConferenceInfo,
    private val userInfo: TUIRoomDefine.UserInfo
) : (RoomListener) -> Unit {
    /**
     * As in RemovedFromScheduledRoomNotifier, the room comes from toRoomInfo without an explicit
     * status, and the user goes through toRoomUser.
     */
    override fun invoke(listener: RoomListener) {
        listener.onScheduledRoomCancelled(
            RoomModelConverter.toRoomInfo(conferenceInfo),
            RoomModelConverter.toRoomUser(userInfo)
        )
    }
}
