/*
 * Relays like notifications from the live SDK. The sender is copied into a JSON object and
 * combined with the room ID and the like total. The result is stringified and passed to the
 * NativeLiveListener callback as onReceiveLikesMessage.
 */
package uts.sdk.modules.tuikitAtomicX

import io.dcloud.uts.JSON
import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts._uO
import io.dcloud.uts.console
import io.trtc.tuikit.atomicxcore.api.live.LikeListener
import io.trtc.tuikit.atomicxcore.api.live.LiveUserInfo

class TLikeListener(options : NativeLiveListener) : LikeListener(){

    private val listener : (String,String) -> Unit = options.listener;

    override fun onReceiveLikesMessage(liveID: String, totalLikesReceived: Long, sender: LiveUserInfo) {
        console.log("$TAG onReceiveLikesMessage liveID: $liveID, totalLikesReceived: $totalLikesReceived, sender: $sender");
        // 将发送者信息复制为可序列化的对象
        val senderUser = object : UTSJSONObject(){
            var userID = sender.userID
            var userName = sender.userName
            var avatarURL = sender.avatarURL
        };
        // Only userID, userName and avatarURL of the sender are kept, and other LiveUserInfo
        // fields are left out of the payload.
        val data = _uO(
            "liveID" to liveID,
            "totalLikesReceived" to totalLikesReceived,
            "sender" to senderUser,
        );

        // 发送事件
        listener.invoke("onReceiveLikesMessage", JSON.stringify(data));
    }

}
