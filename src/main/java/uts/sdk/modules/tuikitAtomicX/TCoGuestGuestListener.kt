/*
 * Bridges guest-side co-guest events from the live SDK to one callback that takes an event name
 * and a JSON string. Each override copies the host user's ID, name and avatar URL into a nested
 * JSON object, adds any fields specific to that event, logs the payload and forwards it under the
 * event's own name. The callback is captured once from options at construction, and no other state
 * is kept between events.
 */
package uts.sdk.modules.tuikitAtomicX

import io.dcloud.uts.JSON
import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts._uO
import io.dcloud.uts.console
import io.trtc.tuikit.atomicxcore.api.live.GuestListener
import io.trtc.tuikit.atomicxcore.api.live.LiveUserInfo
import io.trtc.tuikit.atomicxcore.api.live.NoResponseReason

class TCoGuestGuestListener (options: NativeLiveListener): GuestListener() {

    /**
     * The function is read once at construction, so later changes to options.listener do not reach
     * this instance.
     */
    private var listener: (name: String, json: String) -> Unit = options.listener;

    public override fun onHostInvitationReceived(hostUser: LiveUserInfo) {
        val hostUserInfo = object: UTSJSONObject() {
            var userID: String = hostUser.userID
            var userName: String = hostUser.userName
            var avatarURL: String = hostUser.avatarURL
        }
        // Nests the host fields under the key hostUser, so the callback gets a nested object
        // rather than flat fields.
        val data = object: UTSJSONObject() {
            var hostUser: UTSJSONObject = hostUserInfo
        }
        console.log(TAG + " onHostInvitationReceived hostUser: " + JSON.stringify(data))
        listener.invoke("onHostInvitationReceived", JSON.stringify(data));
    }
    public override fun onHostInvitationCancelled(hostUser: LiveUserInfo) {
        val hostUserInfo = object: UTSJSONObject() {
            var userID: String = hostUser.userID
            var userName: String = hostUser.userName
            var avatarURL: String = hostUser.avatarURL
        }
        val data = object: UTSJSONObject() {
            var hostUser: UTSJSONObject = hostUserInfo
        }
        console.log(TAG + " onHostInvitationCancelled hostUser: " + JSON.stringify(data))
        listener.invoke("onHostInvitationCancelled", JSON.stringify(data));
    }
    public override fun onGuestApplicationResponded(isAccept: Boolean, hostUser: LiveUserInfo) {
        val hostUserInfo = object: UTSJSONObject() {
            var userID: String = hostUser.userID
            var userName: String = hostUser.userName
            var avatarURL: String = hostUser.avatarURL
        }
        // Built with _uO so the boolean decision sits beside the nested host info at the same
        // level of the JSON.
        val data: UTSJSONObject = _uO("isAccept" to isAccept, "hostUser" to hostUserInfo)
        console.log(TAG + " onGuestApplicationResponded isAccept: " + isAccept + ", hostUser: " + JSON.stringify(data))
        listener.invoke("onGuestApplicationResponded", JSON.stringify(data));
    }
    public override fun onGuestApplicationNoResponse(reason: NoResponseReason) {
        // Every reason other than ALREADY_SEATED is reported as a timeout
        var reasonCode: String = "TIMEOUT"
        if (reason == NoResponseReason.ALREADY_SEATED) {
            reasonCode = "ALREADY_SEATED"
        }
        // This payload carries only the reason string and no user info.
        val data = object: UTSJSONObject() {
            var reason: String = reasonCode
        }
        console.log(TAG + " onGuestApplicationNoResponse reason: " + JSON.stringify(data))
        listener.invoke("onGuestApplicationNoResponse", JSON.stringify(data));
    }
    public override fun onKickedOffSeat(seatIndex: Int, hostUser: LiveUserInfo) {
        // Unlike the other handlers, this logs before building the payload and concatenates the
        // raw LiveUserInfo rather than the JSON.
        console.log(TAG + " onKickedOffSeat seatIndex: " + seatIndex + ", hostUser: " + hostUser)
        val hostUserInfo = object: UTSJSONObject() {
            var userID: String = hostUser.userID
            var userName: String = hostUser.userName
            var avatarURL: String = hostUser.avatarURL
        }
        // The seat index is passed through unchanged as a number beside the nested hostUser.
        val data: UTSJSONObject = _uO("seatIndex" to seatIndex, "hostUser" to hostUserInfo)
        listener.invoke("onKickedOffSeat", JSON.stringify(data));
    }
}
