/*
 * Reacts to room-engine events for the current live by updating LiveListStoreImpl. A dismissal, a
 * kick-out or an expired user signature releases the live in the live store factory and may reset
 * liveInfoFlow to an empty LiveInfo with the nine-seat video grid template. Dismissal and kick-out
 * also map the engine's reason onto the public reason and notify store.listeners. Every handler
 * except the metadata one first turns live QoS off, unless the current layout is an audio seat
 * layout.
 */
package io.trtc.tuikit.atomicxcore.impl.live

import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine
import com.tencent.cloud.tuikit.engine.room.TUIRoomObserver
import io.trtc.tuikit.atomicxcore.api.live.LiveEndedReason
import io.trtc.tuikit.atomicxcore.api.live.LiveInfo
import io.trtc.tuikit.atomicxcore.api.live.LiveKickedOutReason
import io.trtc.tuikit.atomicxcore.api.live.SeatLayoutTemplate

internal class LiveRoomObserver(private val store: LiveListStoreImpl) : TUIRoomObserver() {

    override fun onRoomDismissed(roomID: String, reason: TUIRoomDefine.RoomDismissedReason) {
        store.logger.info("onRoomDismissed: $roomID, $reason")
        if (!isAudioSeatLayout(store.liveInfoFlow.value)) {
            store.enableLiveQos(false)
        }
        // The ID is read before the reset below, so pending tasks and releaseLive get the live
        // that was current, even if that differs from roomID.
        val currentRoomId = store.liveInfoFlow.value.liveID
        store.pendingTasks.notify { onWillLeaveRoom(currentRoomId) }
        LiveStoreFactory.instance.releaseLive(currentRoomId)
        // The flow is reset only when the event is for the live it holds. Listeners are still
        // notified with roomID either way.
        if (store.liveInfoFlow.value.liveID == roomID) {
            store.liveInfoFlow.value = LiveInfo(
                seatTemplate = SeatLayoutTemplate.VideoDynamicGrid9Seats
            )
        }
        val engineReason = reason
        // This when has no else branch, so it must list every engine reason to compile. A new
        // engine value has to be mapped here.
        val liveEndedReason = when (engineReason) {
            TUIRoomDefine.RoomDismissedReason.BY_OWNER -> LiveEndedReason.ENDED_BY_HOST
            TUIRoomDefine.RoomDismissedReason.BY_SERVER -> LiveEndedReason.ENDED_BY_SERVER
        }
        store.listeners.notify {
            onLiveEnded(roomID, liveEndedReason, "")
        }
    }

    override fun onRoomMetadataChanged(key: String, value: String) {
        // Builds a new map and a LiveInfo copy, so collectors see a fresh value. For example,
        // metaData {a=1} with key a and value 2 becomes {a=2}, and key b adds {b=2} next to a.
        store.liveInfoFlow.value = store.liveInfoFlow.value.copy(metaData = store.liveInfoFlow.value.metaData + (key to value))
    }

    override fun onKickedOutOfRoom(roomID: String, reason: TUIRoomDefine.KickedOutOfRoomReason, message: String) {
        store.logger.info("onKickedOutOfRoom: roomID:$roomID, reason:$reason, message:$message")
        if (!isAudioSeatLayout(store.liveInfoFlow.value)) {
            store.enableLiveQos(false)
        }
        // Unlike dismissal, pending tasks are not told of the leave here. The released ID comes
        // from the flow, not from roomID.
        LiveStoreFactory.instance.releaseLive(store.liveInfoFlow.value.liveID)
        if (store.liveInfoFlow.value.liveID == roomID) {
            store.liveInfoFlow.value = LiveInfo(
                seatTemplate = SeatLayoutTemplate.VideoDynamicGrid9Seats
            )
        }
        val engineReason = reason
        val kickedOutReason = when (engineReason) {
            TUIRoomDefine.KickedOutOfRoomReason.BY_ADMIN -> LiveKickedOutReason.BY_ADMIN
            TUIRoomDefine.KickedOutOfRoomReason.BY_LOGGED_ON_OTHER_DEVICE -> LiveKickedOutReason.BY_LOGGED_ON_OTHER_DEVICE
            TUIRoomDefine.KickedOutOfRoomReason.BY_SERVER -> LiveKickedOutReason.BY_SERVER
            TUIRoomDefine.KickedOutOfRoomReason.NETWORK_DISCONNECTED -> LiveKickedOutReason.FOR_NETWORK_DISCONNECTED
            TUIRoomDefine.KickedOutOfRoomReason.JOIN_ROOM_STATUS_INVALID_DURING_OFFLINE -> LiveKickedOutReason.FOR_JOIN_ROOM_STATUS_INVALID_DURING_OFFLINE
            TUIRoomDefine.KickedOutOfRoomReason.COUNT_OF_JOINED_ROOMS_EXCEED_LIMIT -> LiveKickedOutReason.FOR_COUNT_OF_JOINED_ROOMS_EXCEED_LIMIT
        }
        store.listeners.notify {
            onKickedOutOfLive(roomID, kickedOutReason, message)
        }
    }

    /**
     * Only QoS changes here. liveInfoFlow and the factory are left as they are.
     */
    override fun onKickedOffLine(message: String?) {
        store.logger.info("onKickedOffLine: message:$message")
        if (!isAudioSeatLayout(store.liveInfoFlow.value)) {
            store.enableLiveQos(false)
        }
    }

    override fun onUserSigExpired() {
        store.logger.info("onUserSigExpired")
        if (!isAudioSeatLayout(store.liveInfoFlow.value)) {
            store.enableLiveQos(false)
        }
        // The reset that follows does not check any room ID.
        LiveStoreFactory.instance.releaseLive(store.liveInfoFlow.value.liveID)
        store.liveInfoFlow.value = LiveInfo(
            seatTemplate = SeatLayoutTemplate.VideoDynamicGrid9Seats
        )
    }
}
