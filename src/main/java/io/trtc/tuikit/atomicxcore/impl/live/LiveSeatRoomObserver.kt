/*
 * Turns room-engine events into changes on a LiveSeatStoreImpl. Seat-list events for the store's
 * room replace the stored seat list. They also compare the local user's previous and new seat to
 * raise admin camera and microphone callbacks through store.listeners. Audio and video events keep
 * the store's per-user stream sets current, and audio events also rewrite seat microphone status
 * under an audio seat layout. Volume events replace the seat state map. The store's seatFullInfo
 * is the previous own-seat snapshot, so it is written only after the comparison.
 */
package io.trtc.tuikit.atomicxcore.impl.live

import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine
import com.tencent.cloud.tuikit.engine.room.TUIRoomEngine
import com.tencent.cloud.tuikit.engine.room.TUIRoomObserver
import io.trtc.tuikit.atomicxcore.api.device.DeviceStatus
import io.trtc.tuikit.atomicxcore.api.live.DeviceControlPolicy
import kotlinx.coroutines.flow.update

internal class LiveSeatRoomObserver(
    private val store: LiveSeatStoreImpl
) : TUIRoomObserver() {

    override fun onSeatListChanged(
        roomId: String,
        seatList: List<TUIRoomDefine.SeatFullInfo>,
        newlySeatedUsers: List<TUIRoomDefine.SeatFullInfo>,
        newlyLeftUsers: List<TUIRoomDefine.SeatFullInfo>
    ) {
        // Events for any other room are dropped, so nothing in the store changes for them.
        if (roomId != store.liveID) return
        store.logger.sendLog(0, "onSeatListChanged:${roomId}, seatList: ${
            if (seatList.isEmpty()) {
                "seatList is empty"
            } else {
                "seatList:${seatList.size}\n${
                    seatList.joinToString("\n", postfix = "\n") { seat ->
                        "SeatFullInfo {" +
                            "  roomId: ${seat.roomId}" +
                            "  seatIndex: ${seat.seatIndex}" +
                            "  isSeatLocked: ${seat.isSeatLocked}" +
                            "  userId: ${seat.userId}" +
                            "  userName: ${seat.userName}" +
                            "  userAvatar: ${seat.userAvatar}" +
                            "  userMicrophoneStatus: ${seat.userMicrophoneStatus}" +
                            "  userCameraStatus: ${seat.userCameraStatus}" +
                            "  userSuspendStatus: ${seat.userSuspendStatus}" +
                            "  x: ${seat.x}" +
                            "  y: ${seat.y}" +
                            "  width: ${seat.width}" +
                            "  height: ${seat.height}" +
                            "  zorder: ${seat.zorder}" +
                            "}"
                    }
                }"
            }
        }")

        // The local user's seat is found by matching the engine's self user ID; if that ID appears
        // on several seats, only the first counts.
        val newOwnSeat = seatList.firstOrNull { it.userId == TUIRoomEngine.getSelfInfo().userId }
        if (newOwnSeat != null) {
            val oldOwnSeat = store.seatFullInfo
            // No callbacks fire on the first seat snapshot because there is nothing to compare
            // with; the snapshot is still stored below.
            if (oldOwnSeat != null) {
                // A camera change counts only when admin closure is on one side: CLOSED_BY_ADMIN
                // to any other status fires the opened callback, any status to CLOSED_BY_ADMIN
                // fires the closed one, and a switch between two non-admin statuses fires nothing.
                val cameraChanged = newOwnSeat.userCameraStatus != oldOwnSeat.userCameraStatus &&
                    (newOwnSeat.userCameraStatus == TUIRoomDefine.DeviceStatus.CLOSED_BY_ADMIN ||
                        oldOwnSeat.userCameraStatus == TUIRoomDefine.DeviceStatus.CLOSED_BY_ADMIN)
                if (cameraChanged) {
                    if (newOwnSeat.userCameraStatus == TUIRoomDefine.DeviceStatus.CLOSED_BY_ADMIN) {
                        store.listeners.notify {
                            store.logger.sendLog(0, "Listener: onLocalCameraClosedByAdmin")
                            onLocalCameraClosedByAdmin()
                        }
                    } else {
                        store.listeners.notify {
                            store.logger.sendLog(0, "Listener: onLocalCameraOpenedByAdmin with policy=UNLOCK_ONLY")
                            onLocalCameraOpenedByAdmin(DeviceControlPolicy.UNLOCK_ONLY)
                        }
                    }
                }

                // The same rule is applied to the microphone independently, so one seat update can
                // fire both a camera and a microphone callback.
                val microphoneChanged = newOwnSeat.userMicrophoneStatus != oldOwnSeat.userMicrophoneStatus &&
                    (newOwnSeat.userMicrophoneStatus == TUIRoomDefine.DeviceStatus.CLOSED_BY_ADMIN ||
                        oldOwnSeat.userMicrophoneStatus == TUIRoomDefine.DeviceStatus.CLOSED_BY_ADMIN)
                if (microphoneChanged) {
                    if (newOwnSeat.userMicrophoneStatus == TUIRoomDefine.DeviceStatus.CLOSED_BY_ADMIN) {
                        store.listeners.notify {
                            store.logger.sendLog(0, "Listener: onLocalMicrophoneClosedByAdmin")
                            onLocalMicrophoneClosedByAdmin()
                        }
                    } else {
                        store.listeners.notify {
                            store.logger.sendLog(0, "Listener: onLocalMicrophoneOpenedByAdmin with policy=UNLOCK_ONLY")
                            onLocalMicrophoneOpenedByAdmin(DeviceControlPolicy.UNLOCK_ONLY)
                        }
                    }
                }
            }
            // Saved only after both comparisons, so the next event compares against this seat.
            store.seatFullInfo = newOwnSeat
        } else {
            // Cleared when the local user holds no seat, so after re-seating the first snapshot
            // raises no admin callbacks.
            store.seatFullInfo = null
        }
        // The whole seat list goes to the store on every event for this room, whether or not the
        // local user is seated.
        store.updateSeatList(seatList)
    }

    /**
     * Unlike onSeatListChanged, this handler does not check a room ID; the stream set is updated
     * for any user ID received.
     */
    override fun onUserAudioStateChanged(userID: String, hasAudio: Boolean, reason: TUIRoomDefine.ChangeReason) {
        if (hasAudio) {
            store.hasAudioStreamUserList.add(userID)
        } else {
            store.hasAudioStreamUserList.remove(userID)
        }
        val liveId = store.liveInfo?.liveID
        // Seat microphone status is mirrored only with a non-empty live ID and an audio seat
        // layout; otherwise only the stream set changes.
        if (!liveId.isNullOrEmpty() && store.liveInfo != null && isAudioSeatLayout(store.liveInfo!!)) {
            val deviceStatus = if (hasAudio) {
                DeviceStatus.ON
            } else {
                DeviceStatus.OFF
            }
            // The state flow update rebuilds the list atomically, copying only the seats whose
            // user matches userID; seats of other users keep their existing objects.
            store.seatList.update { seatList ->
                seatList.map { seat ->
                    if (seat.userInfo.userID == userID) {
                        seat.copy(userInfo = seat.userInfo.copy(microphoneStatus = deviceStatus))
                    } else {
                        seat
                    }
                }
            }
        }
    }

    override fun onUserVideoStateChanged(
        userID: String,
        streamType: TUIRoomDefine.VideoStreamType?,
        hasVideo: Boolean,
        reason: TUIRoomDefine.ChangeReason?
    ) {
        store.logger.sendLog(0, "onUserVideoStateChanged:userID$userID, streamType$streamType, hasVideo$hasVideo, reason$reason")
        if (hasVideo) {
            // Video presence only updates the stream set; seat camera status is not touched here.
            store.hasVideoStreamUserList.add(userID)
        } else {
            store.hasVideoStreamUserList.remove(userID)
        }
    }

    override fun onUserVoiceVolumeChanged(volumeMap: Map<String, Int>) {
        // The map is replaced by a mutable copy of the event's map, so users missing from this
        // event drop out instead of keeping their last volume.
        store.seatStateMap.update { volumeMap.toMutableMap() }
    }
}
