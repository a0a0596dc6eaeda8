/*
 * Reports the end of a live room, and removal of the local user from one, to the
 * NativeLiveListener callback. Both handlers turn the SDK's reason enum into a plain string and
 * put it with the room ID and message into a JSON object. They log that JSON, then send it as
 * onLiveEnded or onKickedOutOfLive.
 */
package uts.sdk.modules.tuikitAtomicX

import io.dcloud.uts.JSON
import io.dcloud.uts._uO
import io.dcloud.uts.console
import io.trtc.tuikit.atomicxcore.api.live.LiveEndedReason
import io.trtc.tuikit.atomicxcore.api.live.LiveKickedOutReason
import io.trtc.tuikit.atomicxcore.api.live.LiveListListener

class TLiveListListener(options : NativeLiveListener) : LiveListListener(){

    private val listener : (String,String) -> Unit = options.listener;

    override fun onLiveEnded(liveID: String, reason: LiveEndedReason, message: String) {
        // Only ENDED_BY_SERVER is checked, so any other reason value is reported as ENDED_BY_HOST.
        val reasonString = if (reason == LiveEndedReason.ENDED_BY_SERVER)
            "ENDED_BY_SERVER"
        else
            "ENDED_BY_HOST"
        // Payload keys are liveID, reason and message, for example
        // {"liveID":"room1","reason":"ENDED_BY_HOST","message":"bye"}.
        val data = _uO(
            "liveID" to liveID,
            "reason" to reasonString,
            "message" to message,
        );
        console.log("$TAG onLiveEnded, data : ${JSON.stringify(data)}");
        // 发送事件
        listener.invoke("onLiveEnded", JSON.stringify(data));
    }

    override fun onKickedOutOfLive(liveID: String, reason: LiveKickedOutReason, message: String) {
        val reasonString = convertKickedOutReasonToString(reason)
        val data = _uO(
            "liveID" to liveID,
            "reason" to reasonString,
            "message" to message,
        );
        console.log("$TAG onKickedOutOfLive, data : ${JSON.stringify(data)}");
        // 发送事件
        listener.invoke("onKickedOutOfLive", JSON.stringify(data));
    }

    // 辅助函数：将 KickedOutReason 转换为可序列化类型
    private fun convertKickedOutReasonToString(reason: LiveKickedOutReason): String {
        // Maps each listed reason to its own name, so BY_SERVER becomes "BY_SERVER". Any value
        // outside the six listed falls back to "BY_ADMIN", so the string is never empty.
        return when (reason) {
            LiveKickedOutReason.BY_ADMIN -> "BY_ADMIN"
            LiveKickedOutReason.BY_LOGGED_ON_OTHER_DEVICE -> "BY_LOGGED_ON_OTHER_DEVICE"
            LiveKickedOutReason.BY_SERVER -> "BY_SERVER"
            LiveKickedOutReason.FOR_NETWORK_DISCONNECTED -> "FOR_NETWORK_DISCONNECTED"
            LiveKickedOutReason.FOR_JOIN_ROOM_STATUS_INVALID_DURING_OFFLINE -> "FOR_JOIN_ROOM_STATUS_INVALID_DURING_OFFLINE"
            LiveKickedOutReason.FOR_COUNT_OF_JOINED_ROOMS_EXCEED_LIMIT -> "FOR_COUNT_OF_JOINED_ROOMS_EXCEED_LIMIT"
            else -> "BY_ADMIN"
        }
    }

}
