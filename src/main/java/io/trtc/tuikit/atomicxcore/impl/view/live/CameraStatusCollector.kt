/*
 * Turns each camera status emission into a one-seat layout for the logged-in user and applies it
 * to the core view. emit reads the self user from TUIRoomEngineImpl and builds seat 0, unlocked,
 * filling a 720x1280 canvas, with microphone and camera both OFF. The layout is applied only when
 * the status is ON, the view is a push view and no live is current. A layout equal to
 * coreView.lastSeatLayout is skipped; otherwise it is logged and passed to updateSeatLayout.
 */
package io.trtc.tuikit.atomicxcore.impl.view.live

import com.tencent.cloud.tuikit.engine.impl.room.TUIRoomEngineImpl

import io.trtc.tuikit.atomicxcore.api.device.DeviceStatus
import io.trtc.tuikit.atomicxcore.api.live.LiveCanvas
import io.trtc.tuikit.atomicxcore.api.live.LiveListStore
import io.trtc.tuikit.atomicxcore.api.live.RegionInfo
import io.trtc.tuikit.atomicxcore.api.live.SeatInfo
import io.trtc.tuikit.atomicxcore.api.live.SeatUserInfo
import io.trtc.tuikit.atomicxcore.api.view.CoreViewType
import io.trtc.tuikit.atomicxcore.api.view.LiveCoreView
import io.trtc.tuikit.atomicxcore.impl.live.SeatLayout

import kotlinx.coroutines.flow.FlowCollector

class CameraStatusCollector(
        @JvmField val coreView: LiveCoreView,
        @JvmField val listStore: LiveListStore,
) : FlowCollector<DeviceStatus> {

    override suspend fun emit(value: DeviceStatus) {
        val selfInfo = TUIRoomEngineImpl.getSelfInfo()
        // The canvas size matches the seat region built below, so the single seat fills the whole
        // canvas.
        val canvas = LiveCanvas(720, 1280, 0)
        val seatList = mutableListOf<SeatInfo>()
        val userId: String = selfInfo.userId
        val userName: String = selfInfo.userName
        val userAvatar: String = selfInfo.avatarUrl
        val loginUserId = selfInfo.userId
        // The stream id is the user id with a "live_" prefix; user id "u1" gives "live_u1".
        val stream = "live_" + loginUserId
        seatList.add(
                SeatInfo(
                        0,
                        false,
                        SeatUserInfo(
                                userID = userId,
                                userName = userName,
                                avatarURL = userAvatar,
                                liveID = stream,
                                microphoneStatus = DeviceStatus.OFF,
                                cameraStatus = DeviceStatus.OFF
                        ),
                        RegionInfo(0, 0, 720, 1280, 0)
                )
        )
        // Self info is read and the seat is built before this check, so these steps run even when
        // the emission is ignored.
        if (value != DeviceStatus.ON || coreView.viewType != CoreViewType.PUSH_VIEW ||
                listStore.liveState.currentLive.value.liveID.isNotEmpty()) {
            return
        }
        val seatLayout = SeatLayout(
                canvas = canvas,
                seatList = seatList
        )
        // Compared with ==, so repeated ON emissions that rebuild the same layout skip the log and
        // the update only if SeatLayout's equals matches by value.
        if (seatLayout == coreView.lastSeatLayout) {
            return
        }
        coreView.logger.sendLog(0, "oid:${coreView.oid}, onCameraStatusChanged updateSeatLayout $seatLayout")
        coreView.updateSeatLayout(seatLayout)
    }
}
