/*
 * Keeps the audience store in step with room engine events for its own live room, and ignores
 * events carrying any other room ID. The audience list, audience count and banned list are
 * updated, and registered listeners are told through small notifier objects. Additions are
 * deduplicated by user ID.
 */
package io.trtc.tuikit.atomicxcore.impl.live

import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine
import com.tencent.cloud.tuikit.engine.room.TUIRoomObserver
import io.trtc.tuikit.atomicxcore.api.live.LiveUserInfo
import kotlinx.coroutines.flow.update

internal class RoomObserverImpl(
    private val store: LiveAudienceStoreImpl
) : TUIRoomObserver() {

    override fun onRemoteUserEnterRoom(roomID: String, userInfo: TUIRoomDefine.UserInfo) {
        if (roomID != store.liveID) return
        // The room owner is neither listed as audience nor announced to listeners.
        if (userInfo.userRole == TUIRoomDefine.Role.ROOM_OWNER) return

        val current = store.audienceList.value
        if (current.none { it.userID == userInfo.userId }) {
            store.audienceList.value = current.toMutableList().apply {
                add(UserInfoMapper.fromUserInfo(userInfo))
            }
        }

        store.logger.info("Listener: onRemoteUserEnterRoom called")
        // Listeners are notified even when the user was already listed.
        store.listenerRegistry.forEachListener(AudienceJoinedNotifier(userInfo))
    }

    override fun onRemoteUserLeaveRoom(roomID: String, userInfo: TUIRoomDefine.UserInfo) {
        if (roomID != store.liveID) return

        // Removing by ID does nothing for a user who was never listed, such as the owner, but
        // listeners still hear of the leave.
        store.audienceList.value = store.audienceList.value.toMutableList().apply {
            removeAll { it.userID == userInfo.userId }
        }

        store.logger.info("Listener: onRemoteUserLeaveRoom called")
        store.listenerRegistry.forEachListener(AudienceLeftNotifier(userInfo))
    }

    override fun onRoomUserCountChanged(roomID: String, userCount: Int) {
        if (roomID != store.liveID) return
        // One is subtracted, in line with the owner being left out of the audience list. For
        // example, a count of 5 gives 4, while 0 stays 0 rather than becoming -1.
        store.audienceCount.value = if (userCount == 0) 0 else userCount - 1
    }

    override fun onSendMessageForUserDisableChanged(roomID: String, userID: String, isDisable: Boolean) {
        if (roomID != store.liveID) return
        store.logger.info("Listener: onAudienceMessageDisabled roomId:$roomID, userID:$userID, isDisable:$isDisable")

        // Uses the same add-once and remove-by-ID rules as DisableMessageCallback, so a change
        // arriving by both paths leaves one entry.
        if (isDisable) {
            val current = store.bannedUserList.value
            if (current.none { it.userID == userID }) {
                val updated = current.toMutableList().apply {
                    add(LiveUserInfo(userID = userID))
                }
                store.bannedUserList.update { updated }
            }
        } else {
            store.bannedUserList.update { current ->
                current.filter { it.userID != userID }.toMutableList()
            }
        }

        store.listenerRegistry.forEachListener(AudienceMessageDisabledNotifier(userID, isDisable))
    }
}
