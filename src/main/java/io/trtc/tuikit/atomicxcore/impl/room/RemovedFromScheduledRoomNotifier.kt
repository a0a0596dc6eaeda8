/*
 * Tells a RoomListener that a user was removed from a scheduled room, converting the engine
 * conference info and user info into public models.
 */
package io.trtc.tuikit.atomicxcore.impl.room

import com.tencent.cloud.tuikit.engine.extension.TUIConferenceListManager
import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine
import io.trtc.tuikit.atomicxcore.api.room.RoomListener

internal class RemovedFromScheduledRoomNotifier(
    private val conferenceInfo: TUIConferenceListManager.ConferenceInfo,
    private val userInfo: TUIRoomDefine.UserInfo
) : (RoomListener) -> Unit {
    /**
     * The conference info is converted with toRoomInfo, which takes no status argument, unlike the
     * call notifiers that set RUNNING.
     */
    override fun invoke(listener: RoomListener) {
        listener.onRemovedFromScheduledRoom(
            RoomModelConverter.toRoomInfo(conferenceInfo),
            RoomModelConverter.toRoomUser(userInfo)
        )
    }
}
