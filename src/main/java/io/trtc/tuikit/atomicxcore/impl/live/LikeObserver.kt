/*
 * Receives like messages from the gift manager for the LikeStoreImpl that registers it, writes the
 * received total into the store's count flow, then notifies the store's listeners with a
 * LikeReceivedEvent.
 */
package io.trtc.tuikit.atomicxcore.impl.live

import com.tencent.cloud.tuikit.engine.extension.TUILiveGiftManager
import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine

internal class LikeObserver(private val likeStoreImpl: LikeStoreImpl) : TUILiveGiftManager.Observer() {
    override fun onReceiveLikesMessage(roomId: String, totalLikesReceived: Long, sender: TUIRoomDefine.UserInfo) {
        // Assigns rather than adds, so the count follows the total the engine reports: for
        // example, a message carrying 120 sets the count to 120.
        likeStoreImpl.internalMLikeCount.value = totalLikesReceived
        val liveUserInfo = UserInfoMapper.fromUserInfo(sender)
        likeStoreImpl.logger.info("Listener: onReceiveLikesMessage called")
        // Runs after the flow update, so listeners that read the count flow see the new total.
        likeStoreImpl.listenerRegistry.notify(
            LikeReceivedEvent(
                liveId = roomId,
                likeCount = totalLikesReceived,
                sender = liveUserInfo
            )
        )
    }
}
