/*
 * Translates room engine observer callbacks and named JSON room events into changes on a
 * participant store and notifications to its listeners. Request callbacks branch on the request
 * action. Device applications and outgoing requests are added to or removed from the store's
 * deviceRequestManager, and then a matching notifier is handed to store.notifyListeners.
 * Network-quality and voice-volume callbacks replace the contents of two store flows wholesale.
 * The JSON handler drops any event whose roomID differs from the one given at construction, then
 * either merges a participant or audience list by change mode or forwards a notifier built from
 * named user fields.
 */
package io.trtc.tuikit.atomicxcore.impl.room

import com.google.gson.reflect.TypeToken
import com.tencent.cloud.tuikit.engine.common.TUICommonDefine
import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine
import com.tencent.cloud.tuikit.engine.room.TUIRoomObserver
import io.trtc.tuikit.atomicxcore.api.device.DeviceType
import io.trtc.tuikit.atomicxcore.api.device.NetworkInfo
import io.trtc.tuikit.atomicxcore.api.device.NetworkQuality
import io.trtc.tuikit.atomicxcore.api.room.RoomParticipant
import io.trtc.tuikit.atomicxcore.api.room.RoomUser
import io.trtc.tuikit.atomicxcore.impl.common.GsonHolder
import kotlinx.coroutines.flow.update
import org.json.JSONObject

// Forwards room engine callbacks to the participant store and its listeners
internal class RoomEventBridge(
    private val store: RoomParticipantStoreImpl,
    private val roomId: String
) : TUIRoomObserver() {

    override fun onKickedOutOfRoom(roomId: String?, reason: TUIRoomDefine.KickedOutOfRoomReason?, message: String?) {
        // Listeners hear about the kick before the shared room store is asked to leave, and the
        // leave uses the callback's own roomId argument rather than the one this bridge was built
        // with.
        store.notifyListeners(KickedFromRoomNotifier(reason!!, message.orEmpty()))
        
        RoomStoreRegistry.getSharedRoomStore().leaveRoom(roomId!!)
    }

    override fun onRequestCancelled(request: TUIRoomDefine.Request?, operateUser: TUIRoomDefine.UserInfo?) {
        // Incoming applications (REQUEST_TO_OPEN_*) are removed through removeApplication(type,
        // userId), while invitations (OPEN_REMOTE_*) go through removeOutgoingRequest(userId,
        // type), which takes its arguments in the opposite order. Both are keyed by the request's
        // fromUser id.
        when (request!!.requestAction) {
            TUIRoomDefine.RequestAction.REQUEST_TO_OPEN_REMOTE_CAMERA -> {
                store.deviceRequestManager.removeApplication(DeviceType.CAMERA, request!!.fromUser.userId)
                store.notifyListeners(DeviceRequestCancelledNotifier(request!!))
            }
            TUIRoomDefine.RequestAction.REQUEST_TO_OPEN_REMOTE_MICROPHONE -> {
                store.deviceRequestManager.removeApplication(DeviceType.MICROPHONE, request!!.fromUser.userId)
                store.notifyListeners(DeviceRequestCancelledNotifier(request!!))
            }
            TUIRoomDefine.RequestAction.OPEN_REMOTE_CAMERA -> {
                store.deviceRequestManager.removeOutgoingRequest(request!!.fromUser.userId, DeviceType.CAMERA)
                store.notifyListeners(DeviceInvitationCancelledNotifier(request!!))
            }
            TUIRoomDefine.RequestAction.OPEN_REMOTE_MICROPHONE -> {
                store.deviceRequestManager.removeOutgoingRequest(request!!.fromUser.userId, DeviceType.MICROPHONE)
                // The microphone branch builds the Second notifier variant, while the camera
                // branch builds the plain one. The same split recurs in the processed and received
                // handlers below.
                store.notifyListeners(DeviceInvitationCancelledSecondNotifier(request!!))
            }
            else -> {
                // Other action types do not require processing
            }
        }
    }

    override fun onRequestProcessed(request: TUIRoomDefine.Request?, operateUser: TUIRoomDefine.UserInfo?) {
        // Only application actions change state here, and both need a non-null operateUser. Any
        // other action, including a processed invitation, falls through to the empty else.
        when (request!!.requestAction) {
            TUIRoomDefine.RequestAction.REQUEST_TO_OPEN_REMOTE_CAMERA -> {
                // Remove application from state management
                store.deviceRequestManager.removeApplication(DeviceType.CAMERA, request!!.fromUser.userId)
                store.notifyListeners(DeviceRequestProcessedNotifier(request!!, operateUser!!))
            }
            TUIRoomDefine.RequestAction.REQUEST_TO_OPEN_REMOTE_MICROPHONE -> {
                // Remove application from state management
                store.deviceRequestManager.removeApplication(DeviceType.MICROPHONE, request!!.fromUser.userId)
                store.notifyListeners(DeviceRequestProcessedSecondNotifier(request!!, operateUser!!))
            }
            else -> {
                // Other action types do not require processing
            }
        }
    }

    override fun onRequestReceived(request: TUIRoomDefine.Request?) {
        // The two application actions fill the application list, and the two open-invitation
        // actions fill the outgoing-request list. The three close actions only notify and leave
        // the deviceRequestManager untouched.
        when (request!!.requestAction) {
            TUIRoomDefine.RequestAction.REQUEST_TO_OPEN_REMOTE_CAMERA -> {
                // Create public event model and add to application list
                store.deviceRequestManager.addApplication(DeviceType.CAMERA, request!!)
                store.notifyListeners(DeviceRequestReceivedNotifier(request!!))
            }
            TUIRoomDefine.RequestAction.REQUEST_TO_OPEN_REMOTE_MICROPHONE -> {
                // Create public event model and add to application list
                store.deviceRequestManager.addApplication(DeviceType.MICROPHONE, request!!)
                store.notifyListeners(DeviceRequestReceivedSecondNotifier(request!!))
            }
            TUIRoomDefine.RequestAction.OPEN_REMOTE_CAMERA -> {
                // Create public event model and add to invitation list
                val userId = request!!.fromUser.userId
                val deviceType = DeviceType.CAMERA
                // The invitation is stored under the request sender's id together with the device
                // type, which is the same key the cancel handler later uses to remove it.
                store.deviceRequestManager.addOutgoingRequest(userId, deviceType, request)
                store.notifyListeners(DeviceInvitationReceivedNotifier(request!!))
            }
            TUIRoomDefine.RequestAction.OPEN_REMOTE_MICROPHONE -> {
                // Create public event model and add to invitation list
                val userId = request!!.fromUser.userId
                val deviceType = DeviceType.MICROPHONE
                store.deviceRequestManager.addOutgoingRequest(userId, deviceType, request)
                store.notifyListeners(DeviceInvitationReceivedSecondNotifier(request!!))
            }
            // The microphone close action uses ParticipantDeviceClosedNotifier, while camera and
            // screen share each have their own notifier.
            TUIRoomDefine.RequestAction.CLOSE_REMOTE_MICROPHONE -> {
                // Create public event model and notify listeners
                store.notifyListeners(ParticipantDeviceClosedNotifier(request!!))
            }
            TUIRoomDefine.RequestAction.CLOSE_REMOTE_CAMERA -> {
                // Create public event model and notify listeners
                store.notifyListeners(CameraDeviceClosedNotifier(request!!))
            }
            TUIRoomDefine.RequestAction.CLOSE_REMOTE_SCREEN_SHARE -> {
                // Create public event model and notify listeners
                store.notifyListeners(ScreenShareDeviceClosedNotifier(request!!))
            }
            else -> {
                // Other action types do not require processing
            }
        }
    }

    override fun onUserNetworkQualityChanged(networkMap: MutableMap<String, TUICommonDefine.NetworkInfo?>?) {
        // The whole map is rebuilt on each callback, so a user missing from networkMap drops out.
        // Keys stay as given, and userID comes from the info, falling back to "" when it is null.
        // Example: {"a": quality GOOD, delay 40} becomes {"a": NetworkInfo("a", GOOD, upLoss,
        // downLoss, 40)}.
        store.deviceInvitationMapFlow.update {
            networkMap!!.mapValues { entry ->
                val tuiNetworkInfo = entry.value
                NetworkInfo(
                    userID = tuiNetworkInfo!!.userId ?: "",
                    quality = when (tuiNetworkInfo!!.quality) {
                        TUICommonDefine.NetworkQuality.UNKNOWN -> NetworkQuality.UNKNOWN
                        TUICommonDefine.NetworkQuality.EXCELLENT -> NetworkQuality.EXCELLENT
                        TUICommonDefine.NetworkQuality.GOOD -> NetworkQuality.GOOD
                        TUICommonDefine.NetworkQuality.POOR -> NetworkQuality.POOR
                        TUICommonDefine.NetworkQuality.BAD -> NetworkQuality.BAD
                        TUICommonDefine.NetworkQuality.VERY_BAD -> NetworkQuality.VERY_BAD
                        TUICommonDefine.NetworkQuality.DOWN -> NetworkQuality.DOWN
                    },
                    upLoss = tuiNetworkInfo!!.upLoss,
                    downLoss = tuiNetworkInfo!!.downLoss,
                    delay = tuiNetworkInfo!!.delay
                )
            }.toMutableMap()
        }
    }

    override fun onUserVoiceVolumeChanged(volumeMap: MutableMap<String, Int>?) {
        // This replaces the previous volumes with a mutable copy, so a user who is absent from
        // this callback loses their entry instead of keeping the old level.
        store.deviceRequestMapFlow.update { volumeMap!!.toMutableMap() }
    }

    /**
     * JSON events of this room: the participant and audience lists change by a ListChangeMode, and
     * the participant listener events carry their arguments by name.
     */
    override fun on(key: String, jsonData: String) {
        // Malformed JSON is ignored without any report. A missing roomID reads as "" through
        // optString, so such an event is dropped unless roomId itself is empty.
        val data = runCatching { JSONObject(jsonData) }.getOrNull() ?: return
        if (data.optString("roomID") != roomId) return
        // Each helper reads a named field as a string through optString and lets Gson parse it.
        // list builds a List<T> type token, so the elements are deserialized as T rather than as
        // generic maps.
        fun <T> list(name: String, type: Class<T>): List<T> =
            GsonHolder.gson.fromJson(data.optString(name), TypeToken.getParameterized(List::class.java, type).type)
        fun user(name: String): RoomUser = GsonHolder.gson.fromJson(data.optString(name), RoomUser::class.java)
        // If changeMode is missing, optString returns "" and Gson yields null, so the mode falls
        // back to ListChangeMode.NONE.
        val mode = GsonHolder.gson.fromJson(data.optString("changeMode"), ListChangeMode::class.java) ?: ListChangeMode.NONE
        // Keys that are not listed are ignored, because this when is a statement with no else.
        // Message and device events read disable with optBoolean (false when absent). The device
        // is read with optInt and parsed through DeviceType.parse.
        when (key) {
            "roomParticipantState.onParticipantListChanged" -> {
                // The participant and audience branches share updateParticipantMap, each passing
                // its own map, flow and id mapper. Only the participant branch then calls
                // rebuildParticipantList.
                store.updateParticipantMap(mode, list("participantList", RoomParticipant::class.java), store.participantMap,
                    store.participantListFlow, ParticipantIdMapper)
                store.rebuildParticipantList()
            }
            "roomParticipantState.onAudienceListChanged" -> store.updateParticipantMap(mode,
                list("audienceList", RoomUser::class.java), store.audienceMap, store.audienceListFlow, UserIdMapper)
            "roomParticipantListener.onParticipantJoined" -> store.notifyListeners(ParticipantJoinedNotifier(user("participant")))
            "roomParticipantListener.onParticipantLeft" -> store.notifyListeners(ParticipantLeftNotifier(user("participant")))
            "roomParticipantListener.onAudiencePromotedToParticipant" ->
                store.notifyListeners(AudiencePromotedNotifier(user("userInfo")))
            "roomParticipantListener.onParticipantDemotedToAudience" ->
                store.notifyListeners(ParticipantDemotedNotifier(user("userInfo")))
            "roomParticipantListener.onAdminSet" -> store.notifyListeners(AdminSetNotifier(user("userInfo")))
            "roomParticipantListener.onAdminRevoked" -> store.notifyListeners(AdminRevokedNotifier(user("userInfo")))
            "roomParticipantListener.onOwnerChanged" ->
                store.notifyListeners(OwnerChangedNotifier(user("newOwner"), user("oldOwner")))
            "roomParticipantListener.onAllMessagesDisabled" ->
                store.notifyListeners(AllMessagesDisabledNotifier(data.optBoolean("disable"), user("operator")))
            "roomParticipantListener.onUserMessageDisabled" ->
                store.notifyListeners(UserMessageDisabledNotifier(data.optBoolean("disable"), user("operator")))
            "roomParticipantListener.onAllDevicesDisabled" -> store.notifyListeners(AllDevicesDisabledNotifier(
                DeviceType.parse(data.optInt("device")), data.optBoolean("disable"), user("operator")))
        }
    }
}
