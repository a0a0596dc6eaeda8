/*
 * Forwards co-host connection callbacks from the live SDK's CoHostListener to the
 * NativeLiveListener given at construction. Each override logs its arguments and turns every
 * SeatUserInfo into a flat UTSJSONObject via convertSeatUserInfoToData. It groups those objects
 * with _uO under the same names as its parameters. It then passes the override's name and the
 * JSON.stringify output to the stored listener function.
 */
package uts.sdk.modules.tuikitAtomicX

import io.dcloud.uts.JSON
import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts._uO
import io.dcloud.uts.console
import io.trtc.tuikit.atomicxcore.api.live.CoHostListener
import io.trtc.tuikit.atomicxcore.api.live.SeatUserInfo

open class TCoHostListener(options: NativeLiveListener) : CoHostListener() {
    private var listener = options.listener

    /**
     * Copies nine seat fields: identity, role, liveID, and microphone and camera status with their
     * allow flags. A null input yields an object whose fields are all null rather than throwing,
     * which matters for onCoHostRequestCancelled because its invitee may be null.
     */
    private fun convertSeatUserInfoToData(seatUserInfo: SeatUserInfo?): UTSJSONObject {
        return object : UTSJSONObject() {
            var userID =  seatUserInfo?.userID
            var userName = seatUserInfo?.userName
            var avatarURL= seatUserInfo?.avatarURL
            var role = seatUserInfo?.role
            var liveID = seatUserInfo?.liveID
            var microphoneStatus = seatUserInfo?.microphoneStatus
            var allowOpenMicrophone = seatUserInfo?.allowOpenMicrophone
            var cameraStatus = seatUserInfo?.cameraStatus
            var allowOpenCamera = seatUserInfo?.allowOpenCamera
        }
    }

    override fun onCoHostRequestReceived(inviter: SeatUserInfo, extensionInfo: String) {
        console.log("${TAG} onCoHostRequestReceived inviter: $inviter, extensionInfo: $extensionInfo")
        // extensionInfo is forwarded unchanged as a string next to the converted inviter.
        val data: UTSJSONObject = _uO("inviter" to convertSeatUserInfoToData(inviter), "extensionInfo" to extensionInfo)
        listener("onCoHostRequestReceived", JSON.stringify(data)!!)
    }

    override fun onCoHostRequestCancelled(inviter: SeatUserInfo, invitee: SeatUserInfo?) {
        console.log("${TAG} onCoHostRequestCancelled inviter: $inviter, invitee: $invitee")
        // invitee can be null here, but the helper still returns an object, so "invitee" always
        // maps to an object whose fields may all be null.
        val data: UTSJSONObject = _uO("inviter" to convertSeatUserInfoToData(inviter), "invitee" to convertSeatUserInfoToData(invitee))
        listener("onCoHostRequestCancelled", JSON.stringify(data)!!)
    }

    override fun onCoHostRequestAccepted(invitee: SeatUserInfo) {
        console.log("${TAG} onCoHostRequestAccepted invitee: $invitee")
        val data: UTSJSONObject = _uO("invitee" to convertSeatUserInfoToData(invitee))
        listener("onCoHostRequestAccepted", JSON.stringify(data)!!)
    }

    override fun onCoHostRequestRejected(invitee: SeatUserInfo) {
        console.log("${TAG} onCoHostRequestRejected invitee: $invitee")
        val data: UTSJSONObject = _uO("invitee" to convertSeatUserInfoToData(invitee))
        listener("onCoHostRequestRejected", JSON.stringify(data)!!)
    }

    override fun onCoHostRequestTimeout(inviter: SeatUserInfo, invitee: SeatUserInfo) {
        console.log("${TAG} onCoHostRequestTimeout inviter: $inviter")
        val data: UTSJSONObject = _uO("inviter" to convertSeatUserInfoToData(inviter), "invitee" to convertSeatUserInfoToData(invitee))
        listener("onCoHostRequestTimeout", JSON.stringify(data)!!)
    }

    /**
     * Joined and left events use the single key userInfo rather than inviter or invitee.
     */
    override fun onCoHostUserJoined(userInfo: SeatUserInfo) {
        console.log("${TAG} onCoHostUserJoined userInfo: $userInfo")
        val data: UTSJSONObject = _uO("userInfo" to convertSeatUserInfoToData(userInfo))
        listener("onCoHostUserJoined", JSON.stringify(data)!!)
    }

    override fun onCoHostUserLeft(userInfo: SeatUserInfo) {
        console.log("${TAG} onCoHostUserLeft userInfo: $userInfo")
        val data: UTSJSONObject = _uO("userInfo" to convertSeatUserInfoToData(userInfo))
        listener("onCoHostUserLeft", JSON.stringify(data)!!)
    }
}
