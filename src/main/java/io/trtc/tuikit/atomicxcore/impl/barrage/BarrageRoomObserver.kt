/*
 * Turns room engine events into barrage store updates: received custom and text messages become
 * Barrage entries appended through the store's capped addMessage, and the room-wide mute switch is
 * mirrored into allowSendMessage. Each handler first compares the event's room ID with the store's
 * liveID and drops any mismatch, so the observer only feeds its own store.
 */
package io.trtc.tuikit.atomicxcore.impl.barrage

import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine
import com.tencent.cloud.tuikit.engine.room.TUIRoomObserver
import io.trtc.tuikit.atomicxcore.api.barrage.Barrage
import io.trtc.tuikit.atomicxcore.api.barrage.BarrageType
import io.trtc.tuikit.atomicxcore.impl.live.UserInfoMapper
import kotlinx.coroutines.flow.update

internal class BarrageRoomObserver(
    private val store: BarrageStoreImpl
) : TUIRoomObserver() {

    override fun onReceiveCustomMessage(customMessage: TUIRoomDefine.RoomCustomMessage) {
        // The engine delivers events for every room it knows, so this check keeps messages from
        // other rooms out of this store's list.
        if (customMessage.roomId != store.liveID) return
        // Custom messages set businessID and data by name, so Barrage's text and extension
        // parameters are left to their declared defaults.
        val barrage = Barrage(
            customMessage.roomId,
            UserInfoMapper.fromUserInfo(customMessage.sender),
            customMessage.sequence,
            customMessage.timestampInSecond,
            BarrageType.CUSTOM,
            businessID = customMessage.businessId,
            data = customMessage.data
        )
        store.addMessage(barrage)
    }

    override fun onReceiveTextMessage(textMessage: TUIRoomDefine.RoomTextMessage) {
        if (textMessage.roomId != store.liveID) return
        // Text messages fill the positional text and extension slots instead and are tagged TEXT,
        // so consumers can tell the two kinds apart by type.
        val barrage = Barrage(
            textMessage.roomId,
            UserInfoMapper.fromUserInfo(textMessage.sender),
            textMessage.sequence,
            textMessage.timestampInSecond,
            BarrageType.TEXT,
            textMessage.textContent,
            textMessage.extensionInfo
        )
        store.addMessage(barrage)
    }

    override fun onSendMessageForAllUserDisableChanged(roomID: String, isDisable: Boolean) {
        if (roomID == store.liveID) {
            // Sending is allowed while the room-wide mute is off.
            store.allowSendMessage.update { !isDisable }
        }
    }
}
