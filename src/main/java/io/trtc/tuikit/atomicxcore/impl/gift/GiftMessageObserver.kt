/*
 * Turns each gift message the engine reports into the API's Gift and user types and passes it on,
 * with room ID and count, to every listener of the store it was built with. No room filtering
 * happens here.
 */
package io.trtc.tuikit.atomicxcore.impl.gift

import com.tencent.cloud.tuikit.engine.extension.TUILiveGiftManager
import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine
import io.trtc.tuikit.atomicxcore.api.gift.Gift
import io.trtc.tuikit.atomicxcore.impl.live.UserInfoMapper

internal class GiftMessageObserver(private val store: GiftStoreImpl) : TUILiveGiftManager.Observer() {
    override fun onReceiveGiftMessage(
        roomID: String,
        giftInfo: TUILiveGiftManager.GiftInfo,
        count: Long,
        sender: TUIRoomDefine.UserInfo
    ) {
        val gift = Gift(
            giftID = giftInfo.giftId,
            name = giftInfo.name,
            desc = giftInfo.desc,
            iconURL = giftInfo.iconUrl,
            resourceURL = giftInfo.resourceUrl,
            level = giftInfo.level,
            coins = giftInfo.coins,
            extensionInfo = giftInfo.extensionInfo
        )
        // The mapped sender shadows the engine's sender parameter from here on.
        val sender = UserInfoMapper.fromUserInfo(sender)
        // The engine's Long count is narrowed with toInt, so counts above Int.MAX_VALUE wrap
        // around.
        store.listeners.forEachListener { onReceiveGift(roomID, gift, count.toInt(), sender) }
    }
}
