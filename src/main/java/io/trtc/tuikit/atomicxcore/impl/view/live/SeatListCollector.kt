/*
 * Converts each emitted seat list into three room-state values: engine-style seats for this room,
 * the set of users with their microphone on, and the set of users with their camera on.
 */
package io.trtc.tuikit.atomicxcore.impl.view.live

import androidx.lifecycle.MutableLiveData
import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine
import io.trtc.tuikit.atomicxcore.api.device.DeviceStatus
import io.trtc.tuikit.atomicxcore.api.live.SeatInfo
import kotlinx.coroutines.flow.FlowCollector

/**
 * Seat list collector
 */
internal class SeatListCollector(private val controller: LiveStateSynchronizer) : FlowCollector<List<SeatInfo>> {
    /**
     * Only the seat list is filtered by controller.roomId; the two user sets are not. For example,
     * take seats A (liveID r1, mic ON, camera OFF) and B (liveID r2, mic ON) with roomId r1. The
     * result is seatList [A], audio {A, B} and video {}.
     */
    override suspend fun emit(value: List<SeatInfo>) {
        (controller.roomState.coGuestState.seatList as MutableLiveData<List<TUIRoomDefine.SeatInfo>>).value = value
            .filter { it.userInfo.liveID == controller.roomId }
            .map {
                TUIRoomDefine.SeatInfo().apply {
                    index = it.index
                    userId = it.userInfo.userID
                    userName = it.userInfo.userName
                    // nameCard has no separate source in SeatInfo, so it reuses userName.
                    nameCard = it.userInfo.userName
                    avatarUrl = it.userInfo.avatarURL
                    roomId = it.userInfo.liveID
                    isLocked = it.isLocked
                    // The lock flags invert the allow flags. For example, allowOpenCamera false
                    // gives isVideoLocked true.
                    isVideoLocked = !it.userInfo.allowOpenCamera
                    isAudioLocked = !it.userInfo.allowOpenMicrophone
                }
            }

        (controller.roomState.userState.hasAudioStreamUserList as MutableLiveData<Set<String>>).value = value
            .filter { it.userInfo.microphoneStatus == DeviceStatus.ON }
            .map { it.userInfo.userID }
            .toSet()

        (controller.roomState.userState.hasVideoStreamUserList as MutableLiveData<Set<String>>).value = value
            .filter { it.userInfo.cameraStatus == DeviceStatus.ON }
            .map { it.userInfo.userID }
            .toSet()
    }
}
