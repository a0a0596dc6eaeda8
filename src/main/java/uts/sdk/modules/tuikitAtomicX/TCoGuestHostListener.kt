/*
 * Converts guest-application and host-invitation callbacks from the live SDK's HostListener into
 * named events for the NativeLiveListener passed in at construction. Each override logs the
 * callback and copies the user's ID, name and avatar URL from LiveUserInfo into a UTSJSONObject.
 * It then wraps that object with any other arguments under fixed keys, serializes the result with
 * JSON.stringify, and hands the event name plus that string to the stored listener function. No
 * state is kept between callbacks besides that function.
 */
package uts.sdk.modules.tuikitAtomicX

import io.dcloud.uts.JSON
import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts._uO
import io.dcloud.uts.console
import io.trtc.tuikit.atomicxcore.api.live.HostListener
import io.trtc.tuikit.atomicxcore.api.live.LiveUserInfo
import io.trtc.tuikit.atomicxcore.api.live.NoResponseReason

open class TCoGuestHostListener(options: NativeLiveListener) : HostListener() {
    /**
     * Captured once from options, so every callback on this instance reports to the same function,
     * with the override's own name as the first argument.
     */
    private var listener = options.listener;

    override fun onGuestApplicationReceived(guestUser: LiveUserInfo) {
        console.log("${TAG} onGuestApplicationReceived guestUser: $guestUser")
        // Only three fields of LiveUserInfo are copied, and each property of the anonymous object
        // becomes a key of the serialized JSON, giving for example
        // {"guestUser":{"userID":…,"userName":…,"avatarURL":…}}.
        val guestUserInfo: UTSJSONObject = object : UTSJSONObject() {
            var userID = guestUser.userID
            var userName = guestUser.userName
            var avatarURL = guestUser.avatarURL
        }
        val data: UTSJSONObject = object : UTSJSONObject() {
            var guestUser = guestUserInfo
        }
        // The !! throws NullPointerException if stringify returns null, so the listener is never
        // called with a null payload.
        listener("onGuestApplicationReceived", JSON.stringify(data)!!)
    }

    override fun onGuestApplicationCancelled(guestUser: LiveUserInfo) {
        console.log("${TAG} onGuestApplicationCancelled guestUser: $guestUser")
        val guestUserInfo: UTSJSONObject = object : UTSJSONObject() {
            var userID = guestUser.userID
            var userName = guestUser.userName
            var avatarURL = guestUser.avatarURL
        }
        val data: UTSJSONObject = object : UTSJSONObject() {
            var guestUser = guestUserInfo
        }
        listener("onGuestApplicationCancelled", JSON.stringify(data)!!)
    }

    override fun onGuestApplicationProcessedByOtherHost(guestUser: LiveUserInfo, hostUser: LiveUserInfo) {
        console.log("${TAG} onGuestApplicationProcessedByOtherHost guestUser: $guestUser, hostUser: $hostUser")
        val guestUserInfo: UTSJSONObject = object : UTSJSONObject() {
            var userID = guestUser.userID
            var userName = guestUser.userName
            var avatarURL = guestUser.avatarURL
        }
        val hostUserInfo: UTSJSONObject = object : UTSJSONObject() {
            var userID = hostUser.userID
            var userName = hostUser.userName
            var avatarURL = hostUser.avatarURL
        }
        val data: UTSJSONObject = object : UTSJSONObject() {
            var guestUser = guestUserInfo
            var hostUser = hostUserInfo
        }
        listener("onGuestApplicationProcessedByOtherHost", JSON.stringify(data)!!)
    }

    override fun onHostInvitationResponded(isAccept: Boolean, guestUser: LiveUserInfo) {
        console.log("${TAG} onHostInvitationResponded isAccept: $isAccept, guestUser: $guestUser")
        val guestUserInfo: UTSJSONObject = object : UTSJSONObject() {
            var userID = guestUser.userID
            var userName = guestUser.userName
            var avatarURL = guestUser.avatarURL
        }
        // Built with _uO from key-value pairs instead of an anonymous object, producing the keys
        // isAccept and guestUser side by side.
        val data: UTSJSONObject = _uO("isAccept" to isAccept, "guestUser" to guestUserInfo)
        listener("onHostInvitationResponded", JSON.stringify(data)!!)
    }

    override fun onHostInvitationNoResponse(guestUser: LiveUserInfo, reason: NoResponseReason) {
        console.log("${TAG} onHostInvitationNoResponse guestUser: $guestUser, reason: $reason")
        val guestUserInfo: UTSJSONObject = object : UTSJSONObject() {
            var userID = guestUser.userID
            var userName = guestUser.userName
            var avatarURL = guestUser.avatarURL
        }
        // reason is passed as the NoResponseReason value itself, leaving its JSON form to
        // JSON.stringify.
        val data: UTSJSONObject = _uO("guestUser" to guestUserInfo, "reason" to reason)
        listener("onHostInvitationNoResponse", JSON.stringify(data)!!)
    }
}
