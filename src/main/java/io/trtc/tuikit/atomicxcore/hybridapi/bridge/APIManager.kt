/*
 * Routes JSON request strings to the native API object that serves them, and reports decode
 * failures and unmatched names back through the same callback. callAPI decodes the text into a
 * HybridRequest, then offers it to a fixed chain of handle methods. Each handle method compares
 * request.api with its own names. On a match it forwards the untouched request and the callback to
 * one API object and returns true; otherwise it returns false so the next group is tried. Chat
 * requests go to ChatStoreManager last. The API objects are built once per manager, so any state
 * they hold is shared by every request the manager routes.
 */
package io.trtc.tuikit.atomicxcore.hybridapi.bridge

import android.content.Context

import io.trtc.tuikit.atomicxcore.hybridapi.api.AudioEffectAPI
import io.trtc.tuikit.atomicxcore.hybridapi.api.BarrageAPI
import io.trtc.tuikit.atomicxcore.hybridapi.api.BaseBeautyAPI
import io.trtc.tuikit.atomicxcore.hybridapi.api.BattleAPI
import io.trtc.tuikit.atomicxcore.hybridapi.api.CallAPI
import io.trtc.tuikit.atomicxcore.hybridapi.api.CoGuestAPI
import io.trtc.tuikit.atomicxcore.hybridapi.api.CoHostAPI
import io.trtc.tuikit.atomicxcore.hybridapi.api.DeviceAPI
import io.trtc.tuikit.atomicxcore.hybridapi.api.GiftAPI
import io.trtc.tuikit.atomicxcore.hybridapi.api.LikeAPI
import io.trtc.tuikit.atomicxcore.hybridapi.api.LiveAudienceAPI
import io.trtc.tuikit.atomicxcore.hybridapi.api.LiveListAPI
import io.trtc.tuikit.atomicxcore.hybridapi.api.LiveSeatAPI
import io.trtc.tuikit.atomicxcore.hybridapi.api.LoginAPI
import io.trtc.tuikit.atomicxcore.hybridapi.json.sharedGson

/**
 * Owns one instance of each API group, all built from the given context when the manager is
 * created; chatStoreManager only sees requests whose api name no earlier group claimed.
 */
class APIManager(
    private val context: Context,
    private val chatStoreManager: ChatStoreManager
) {

    /**
     * Every field below is created eagerly, so constructing the manager constructs all fourteen
     * API objects, whatever requests later arrive.
     */
    private val loginAPI = LoginAPI(context)
    /**
     * Shares its name with the public callAPI method; inside handleCallAPI,
     * callAPI.queryRecentCalls and the rest resolve to this property, since Kotlin tells a
     * property access from a function call by its syntax.
     */
    private val callAPI = CallAPI(context)
    private val liveListAPI = LiveListAPI(context)
    private val deviceAPI = DeviceAPI(context)
    private val baseBeautyAPI = BaseBeautyAPI(context)
    private val audioEffectAPI = AudioEffectAPI(context)

    private val likeAPI = LikeAPI(context)
    private val giftAPI = GiftAPI(context)
    private val battleAPI = BattleAPI(context)
    private val coGuestAPI = CoGuestAPI(context)
    private val coHostAPI = CoHostAPI(context)

    private val liveAudienceAPI = LiveAudienceAPI(context)
    private val liveSeatAPI = LiveSeatAPI(context)

    private val barrageAPI = BarrageAPI(context)

    /**
     * Claims five audio effect names; the public "resetAudioEffect" is sent to the object's reset,
     * so a maintainer searching for the public name will not find it on AudioEffectAPI.
     */
    private fun handleAudioEffectAPI(
        request: HybridRequest,
        callback: (String) -> Unit
    ): Boolean {
        when (request.api) {
            "setAudioReverbType" -> {
                audioEffectAPI.setAudioReverbType(request, callback)
                return true
            }

            "setAudioChangerType" -> {
                audioEffectAPI.setAudioChangerType(request, callback)
                return true
            }

            "setVoiceEarMonitorEnable" -> {
                audioEffectAPI.setVoiceEarMonitorEnable(request, callback)
                return true
            }

            "resetAudioEffect" -> {
                audioEffectAPI.reset(request, callback)
                return true
            }

            "setVoiceEarMonitorVolume" -> {
                audioEffectAPI.setVoiceEarMonitorVolume(request, callback)
                return true
            }

            else -> return false
        }
    }

    /**
     * Last built-in group before chat, so a chat api that reuses one of these three names, or any
     * earlier group's name, is served here or earlier and never reaches ChatStoreManager.
     */
    private fun handleBarrageAPI(request: HybridRequest, callback: (String) -> Unit): Boolean {
        when (request.api) {
            "sendCustomMessage" -> {
                barrageAPI.sendCustomMessage(request, callback)
                return true
            }

            "appendLocalTip" -> {
                barrageAPI.appendLocalTip(request, callback)
                return true
            }

            "sendTextMessage" -> {
                barrageAPI.sendTextMessage(request, callback)
                return true
            }

            else -> return false
        }
    }

    /**
     * Maps the public "resetBaseBeauty" to the object's reset, as the audio effect group does. For
     * example, {"api":"resetBaseBeauty"} misses login, call, device and live list, then is claimed
     * here, and the audio effect group is never asked.
     */
    private fun handleBaseBeautyAPI(
        request: HybridRequest,
        callback: (String) -> Unit
    ): Boolean {
        when (request.api) {
            "setRuddyLevel" -> {
                baseBeautyAPI.setRuddyLevel(request, callback)
                return true
            }

            "setWhitenessLevel" -> {
                baseBeautyAPI.setWhitenessLevel(request, callback)
                return true
            }

            "resetBaseBeauty" -> {
                baseBeautyAPI.reset(request, callback)
                return true
            }

            "setSmoothLevel" -> {
                baseBeautyAPI.setSmoothLevel(request, callback)
                return true
            }

            else -> return false
        }
    }

    /**
     * Claims five battle names; each branch passes the request along whole, so any parameters
     * inside it are read by BattleAPI, not here.
     */
    private fun handleBattleAPI(request: HybridRequest, callback: (String) -> Unit): Boolean {
        when (request.api) {
            "exitBattle" -> {
                battleAPI.exitBattle(request, callback)
                return true
            }

            "requestBattle" -> {
                battleAPI.requestBattle(request, callback)
                return true
            }

            "acceptBattle" -> {
                battleAPI.acceptBattle(request, callback)
                return true
            }

            "cancelBattleRequest" -> {
                battleAPI.cancelBattleRequest(request, callback)
                return true
            }

            "rejectBattle" -> {
                battleAPI.rejectBattle(request, callback)
                return true
            }

            else -> return false
        }
    }

    /**
     * Checked second, so its short names such as "accept", "reject", "join" and "invite" take
     * priority over any later group that reused them; the later groups shown here use longer forms
     * such as "acceptBattle" or "acceptInvitation", so none collide.
     */
    private fun handleCallAPI(request: HybridRequest, callback: (String) -> Unit): Boolean {
        when (request.api) {
            "queryRecentCalls" -> {
                callAPI.queryRecentCalls(request, callback)
                return true
            }

            "deleteRecentCalls" -> {
                callAPI.deleteRecentCalls(request, callback)
                return true
            }

            "accept" -> {
                callAPI.accept(request, callback)
                return true
            }

            "hangup" -> {
                callAPI.hangup(request, callback)
                return true
            }

            "invite" -> {
                callAPI.invite(request, callback)
                return true
            }

            "reject" -> {
                callAPI.reject(request, callback)
                return true
            }

            "join" -> {
                callAPI.join(request, callback)
                return true
            }

            "calls" -> {
                callAPI.calls(request, callback)
                return true
            }

            else -> return false
        }
    }

    /**
     * Unlike the other groups, the name test happens inside ChatStoreManager; its Boolean is
     * returned as is, and false here leads callAPI to report an unknown api.
     */
    private fun handleChatAPI(request: HybridRequest, callback: (String) -> Unit): Boolean {
        return chatStoreManager.handleChatAPI(request, callback)
    }

    /**
     * Claims nine names covering applications and invitations in both directions; because the call
     * group runs first, a bare "accept" or "reject" goes there, and only the suffixed forms arrive
     * here.
     */
    private fun handleCoGuestAPI(request: HybridRequest, callback: (String) -> Unit): Boolean {
        when (request.api) {
            "rejectApplication" -> {
                coGuestAPI.rejectApplication(request, callback)
                return true
            }

            "rejectInvitation" -> {
                coGuestAPI.rejectInvitation(request, callback)
                return true
            }

            "cancelApplication" -> {
                coGuestAPI.cancelApplication(request, callback)
                return true
            }

            "applyForSeat" -> {
                coGuestAPI.applyForSeat(request, callback)
                return true
            }

            "inviteToSeat" -> {
                coGuestAPI.inviteToSeat(request, callback)
                return true
            }

            "disconnect" -> {
                coGuestAPI.disconnect(request, callback)
                return true
            }

            "cancelInvitation" -> {
                coGuestAPI.cancelInvitation(request, callback)
                return true
            }

            "acceptApplication" -> {
                coGuestAPI.acceptApplication(request, callback)
                return true
            }

            "acceptInvitation" -> {
                coGuestAPI.acceptInvitation(request, callback)
                return true
            }

            else -> return false
        }
    }

    /**
     * All five names end in "HostConnection", which keeps them apart from the battle and co-guest
     * names even though the verbs request, accept, reject, cancel and exit repeat across those
     * groups.
     */
    private fun handleCoHostAPI(request: HybridRequest, callback: (String) -> Unit): Boolean {
        when (request.api) {
            "rejectHostConnection" -> {
                coHostAPI.rejectHostConnection(request, callback)
                return true
            }

            "requestHostConnection" -> {
                coHostAPI.requestHostConnection(request, callback)
                return true
            }

            "acceptHostConnection" -> {
                coHostAPI.acceptHostConnection(request, callback)
                return true
            }

            "exitHostConnection" -> {
                coHostAPI.exitHostConnection(request, callback)
                return true
            }

            "cancelHostConnection" -> {
                coHostAPI.cancelHostConnection(request, callback)
                return true
            }

            else -> return false
        }
    }

    /**
     * Largest group, with thirteen names, tried right after login and call; its local camera and
     * microphone names ("openLocalCamera") differ from the seat group's remote ones
     * ("openRemoteCamera"), so both can coexist.
     */
    private fun handleDeviceAPI(request: HybridRequest, callback: (String) -> Unit): Boolean {
        when (request.api) {
            "setOutputVolume" -> {
                deviceAPI.setOutputVolume(request, callback)
                return true
            }

            "startScreenShare" -> {
                deviceAPI.startScreenShare(request, callback)
                return true
            }

            "setCaptureVolume" -> {
                deviceAPI.setCaptureVolume(request, callback)
                return true
            }

            "openLocalCamera" -> {
                deviceAPI.openLocalCamera(request, callback)
                return true
            }

            "closeLocalCamera" -> {
                deviceAPI.closeLocalCamera(request, callback)
                return true
            }

            "stopScreenShare" -> {
                deviceAPI.stopScreenShare(request, callback)
                return true
            }

            "updateVideoQuality" -> {
                deviceAPI.updateVideoQuality(request, callback)
                return true
            }

            "resetDevice" -> {
                // Like "resetAudioEffect", a distinct public name keeps it apart from the live list's
                // "reset", as the device group is consulted first.
                deviceAPI.reset(request, callback)
                return true
            }

            "closeLocalMicrophone" -> {
                deviceAPI.closeLocalMicrophone(request, callback)
                return true
            }

            "switchCamera" -> {
                deviceAPI.switchCamera(request, callback)
                return true
            }

            "switchMirror" -> {
                deviceAPI.switchMirror(request, callback)
                return true
            }

            "openLocalMicrophone" -> {
                deviceAPI.openLocalMicrophone(request, callback)
                return true
            }

            "setAudioRoute" -> {
                deviceAPI.setAudioRoute(request, callback)
                return true
            }

            else -> return false
        }
    }

    /**
     * Claims three gift names; because it is consulted before battle, co-guest and the rest, a
     * request named "setLanguage" always lands on GiftAPI.
     */
    private fun handleGiftAPI(request: HybridRequest, callback: (String) -> Unit): Boolean {
        when (request.api) {
            "refreshUsableGifts" -> {
                giftAPI.refreshUsableGifts(request, callback)
                return true
            }

            "setLanguage" -> {
                giftAPI.setLanguage(request, callback)
                return true
            }

            "sendGift" -> {
                giftAPI.sendGift(request, callback)
                return true
            }

            else -> return false
        }
    }

    /**
     * Has only one name, so a plain equality test replaces the when used elsewhere; any other name
     * returns false without touching likeAPI.
     */
    private fun handleLikeAPI(request: HybridRequest, callback: (String) -> Unit): Boolean {
        if (request.api == "sendLike") {
            likeAPI.sendLike(request, callback)
            return true
        }
        return false
    }

    /**
     * Claims five audience management names; "kickUserOutOfRoom" here and "kickUserOutOfSeat" in
     * the seat group are separate requests with separate targets.
     */
    private fun handleLiveAudienceAPI(
        request: HybridRequest,
        callback: (String) -> Unit
    ): Boolean {
        when (request.api) {
            "fetchAudienceList" -> {
                liveAudienceAPI.fetchAudienceList(request, callback)
                return true
            }

            "revokeAdministrator" -> {
                liveAudienceAPI.revokeAdministrator(request, callback)
                return true
            }

            "disableSendMessage" -> {
                liveAudienceAPI.disableSendMessage(request, callback)
                return true
            }

            "setAdministrator" -> {
                liveAudienceAPI.setAdministrator(request, callback)
                return true
            }

            "kickUserOutOfRoom" -> {
                liveAudienceAPI.kickUserOutOfRoom(request, callback)
                return true
            }

            else -> return false
        }
    }

    /**
     * Claims nine names and owns the bare "reset"; the other groups' reset names carry a suffix,
     * so this branch is the only one that receives a request named exactly "reset".
     */
    private fun handleLiveListAPI(request: HybridRequest, callback: (String) -> Unit): Boolean {
        when (request.api) {
            "updateLiveInfo" -> {
                liveListAPI.updateLiveInfo(request, callback)
                return true
            }

            "fetchLiveList" -> {
                liveListAPI.fetchLiveList(request, callback)
                return true
            }

            "endLive" -> {
                liveListAPI.endLive(request, callback)
                return true
            }

            "joinLive" -> {
                liveListAPI.joinLive(request, callback)
                return true
            }

            "reset" -> {
                liveListAPI.reset(request, callback)
                return true
            }

            "updateLiveMetaData" -> {
                liveListAPI.updateLiveMetaData(request, callback)
                return true
            }

            "queryMetaData" -> {
                liveListAPI.queryMetaData(request, callback)
                return true
            }

            "createLive" -> {
                liveListAPI.createLive(request, callback)
                return true
            }

            "leaveLive" -> {
                liveListAPI.leaveLive(request, callback)
                return true
            }

            else -> return false
        }
    }

    /**
     * Claims twelve seat names; it runs after the audience group and before barrage, and none of
     * its names appear in either.
     */
    private fun handleLiveSeatAPI(request: HybridRequest, callback: (String) -> Unit): Boolean {
        when (request.api) {
            "openRemoteCamera" -> {
                liveSeatAPI.openRemoteCamera(request, callback)
                return true
            }

            "moveUserToSeat" -> {
                liveSeatAPI.moveUserToSeat(request, callback)
                return true
            }

            "closeRemoteCamera" -> {
                liveSeatAPI.closeRemoteCamera(request, callback)
                return true
            }

            "unlockSeat" -> {
                liveSeatAPI.unlockSeat(request, callback)
                return true
            }

            "takeSeat" -> {
                liveSeatAPI.takeSeat(request, callback)
                return true
            }

            "unmuteMicrophone" -> {
                liveSeatAPI.unmuteMicrophone(request, callback)
                return true
            }

            "openRemoteMicrophone" -> {
                liveSeatAPI.openRemoteMicrophone(request, callback)
                return true
            }

            "muteMicrophone" -> {
                liveSeatAPI.muteMicrophone(request, callback)
                return true
            }

            "closeRemoteMicrophone" -> {
                liveSeatAPI.closeRemoteMicrophone(request, callback)
                return true
            }

            "kickUserOutOfSeat" -> {
                liveSeatAPI.kickUserOutOfSeat(request, callback)
                return true
            }

            "leaveSeat" -> {
                liveSeatAPI.leaveSeat(request, callback)
                return true
            }

            "lockSeat" -> {
                liveSeatAPI.lockSeat(request, callback)
                return true
            }

            else -> return false
        }
    }

    /**
     * Tried first, so "login", "logout" and "setSelfInfo" win over any later group, chat included,
     * that reuses them.
     */
    private fun handleLoginAPI(request: HybridRequest, callback: (String) -> Unit): Boolean {
        when (request.api) {
            "login" -> {
                loginAPI.login(request, callback)
                return true
            }

            "logout" -> {
                loginAPI.logout(request, callback)
                return true
            }

            "setSelfInfo" -> {
                loginAPI.setSelfInfo(request, callback)
                return true
            }

            else -> return false
        }
    }

    /**
     * Builds the failure text with HybridResponse.failure and hands it straight to the callback;
     * both error paths in callAPI pass code -1, so callers can tell the two cases apart only by
     * api and message.
     */
    private fun sendErrorResponse(callback: (String) -> Unit, api: String, message: String) {
        callback(
            HybridResponse.failure(
                api = api,
                code = -1,
                message = message
            )
        )
    }

    /**
     * Entry point; every outcome reaches the caller only through callback. Both error responses
     * are delivered before this method returns, while the reply to a matched request is produced
     * by the API object it was forwarded to.
     */
    fun callAPI(json: String, callback: (String) -> Unit) {
        val request = try {
            sharedGson.fromJson(json, HybridRequest::class.java)
        } catch (_: Exception) {
            null
        }
        // Gson leaves api null when the JSON has no "api" key, whatever its Kotlin type says.
        if (request?.api == null) {
            // No api name could be read, so the response carries "unknown" as its api. For
            // example, {"x":1} decodes with api null and yields api "unknown" with message "Json
            // parse failed".
            sendErrorResponse(callback, "unknown", "Json parse failed")
            return
        }
        // Order matters because matching uses only the api name, not a module field. Moving a
        // group up or down can silently reroute any name shared between groups.
        if (handleLoginAPI(request, callback)) return
        if (handleCallAPI(request, callback)) return
        if (handleDeviceAPI(request, callback)) return
        if (handleLiveListAPI(request, callback)) return
        if (handleBaseBeautyAPI(request, callback)) return
        if (handleAudioEffectAPI(request, callback)) return
        if (handleLikeAPI(request, callback)) return
        if (handleGiftAPI(request, callback)) return
        if (handleBattleAPI(request, callback)) return
        if (handleCoGuestAPI(request, callback)) return
        if (handleCoHostAPI(request, callback)) return
        if (handleLiveAudienceAPI(request, callback)) return
        if (handleLiveSeatAPI(request, callback)) return
        if (handleBarrageAPI(request, callback)) return
        // Chat is consulted only after all fourteen built-in groups have returned false.
        if (handleChatAPI(request, callback)) return

        // Reached only when all fifteen handlers return false. For example, {"api":"foo"} yields a
        // failure with api "foo" and message "Unknown api: foo".
        sendErrorResponse(callback, request.api, "Unknown api: ${request.api}")
    }
}
