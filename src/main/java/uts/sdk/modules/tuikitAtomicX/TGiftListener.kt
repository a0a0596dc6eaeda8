/*
 * Forwards gift-received callbacks from the live SDK to a string callback. Each call copies the
 * gift and sender fields into JSON objects, bundles them with the room ID and count, stringifies
 * the result and hands the text to the function taken from NativeLiveListener, under the event
 * name onReceiveGift.
 */
package uts.sdk.modules.tuikitAtomicX

import io.dcloud.uts.JSON
import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts._uO
import io.dcloud.uts.console
import io.trtc.tuikit.atomicxcore.api.gift.Gift
import io.trtc.tuikit.atomicxcore.api.gift.GiftListener
import io.trtc.tuikit.atomicxcore.api.live.LiveUserInfo

class TGiftListener(options : NativeLiveListener) : GiftListener(){

    /**
     * Captured once at construction; events leave this class only through it, as an event name
     * plus JSON text.
     */
    private val listener : (String,String) -> Unit = options.listener;

    override fun onReceiveGift(liveID:String, gift:Gift, count: Int, sender: LiveUserInfo) {
        console.log("$TAG onReceiveGift liveID: $liveID,gift:$gift ,count: $count, sender: $sender");
        // 将礼物和发送者信息复制为可序列化的对象
        val giftData = object : UTSJSONObject(){
            var giftID = gift.giftID
            var name = gift.name
            var desc = gift.desc
            var iconURL = gift.iconURL
            var resourceURL = gift.resourceURL
            var level = gift.level
            var coins = gift.coins
            var extensionInfo = gift.extensionInfo
        };
        val senderUser = object : UTSJSONObject(){
            var userID = sender.userID
            var userName = sender.userName
            var avatarURL = sender.avatarURL
        };
        // The payload has four keys, liveID, gift, count and sender, so a count of 3 arrives as
        // "count":3 beside the copied gift fields.
        val data = _uO(
            "liveID" to liveID,
            "gift" to giftData,
            "count" to count,
            "sender" to senderUser,
        );

        // 发送事件
        listener.invoke("onReceiveGift", JSON.stringify(data));
    }

}
