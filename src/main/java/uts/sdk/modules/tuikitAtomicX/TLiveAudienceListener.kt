/*
 * Turns audience join, leave and message-disable events from the live SDK into JSON text for the
 * NativeLiveListener callback. Each handler copies the member's userID, userName and avatarURL
 * into a JSON object and places it under the key audience. It then sends the text with its own
 * method name as the event name. The message-disable handler also adds the isDisable flag.
 */
package uts.sdk.modules.tuikitAtomicX

import io.dcloud.uts.JSON
import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts._uO
import io.dcloud.uts.console
import io.trtc.tuikit.atomicxcore.api.live.LiveAudienceListener
import io.trtc.tuikit.atomicxcore.api.live.LiveUserInfo

class TLiveAudienceListener(options : NativeLiveListener) : LiveAudienceListener(){

    /**
     * Shared by the three handlers: the first argument is the event name and the second is the
     * stringified payload.
     */
    private val listener : (String,String) -> Unit = options.listener;

    override fun onAudienceJoined(audience: LiveUserInfo) {
        console.log("$TAG onAudienceJoined audience: $audience");
        // 将观众信息复制为可序列化的对象
        val audienceUser = object : UTSJSONObject(){
            var userID = audience.userID
            var userName = audience.userName
            var avatarURL = audience.avatarURL
        }
        // Join and leave build an object with the single key audience, so both payloads look like
        // {"audience":{userID, userName, avatarURL}}.
        val data = object : UTSJSONObject(){
            var audience = audienceUser
        };
        // 发送事件
        listener.invoke("onAudienceJoined", JSON.stringify(data));
    }


    override fun onAudienceLeft(audience: LiveUserInfo) {
        console.log("$TAG onAudienceLeft audience: $audience");
        // 将观众信息复制为可序列化的对象
        val audienceUser = object : UTSJSONObject(){
            var userID = audience.userID
            var userName = audience.userName
            var avatarURL = audience.avatarURL
        }
        val data = object : UTSJSONObject(){
            var audience = audienceUser
        };
        // 发送事件
        listener.invoke("onAudienceLeft", JSON.stringify(data));
    }

    override fun onAudienceMessageDisabled(audience: LiveUserInfo, isDisable: Boolean) {
        console.log("$TAG onAudienceMessageDisabled audience: $audience");
        // 将观众信息复制为可序列化的对象
        val audienceUser = object : UTSJSONObject(){
            var userID = audience.userID
            var userName = audience.userName
            var avatarURL = audience.avatarURL
        }
        // The flag travels beside the user, so isDisable true arrives as
        // {"audience":{...},"isDisable":true}.
        val data = _uO(
            "audience" to audienceUser,
            "isDisable" to isDisable,
        );
        // 发送事件
        listener.invoke("onAudienceMessageDisabled", JSON.stringify(data));
    }

}
