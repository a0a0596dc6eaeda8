/*
 * Bridges one live room's co-guest state and its host- and guest-side connection events to the
 * hybrid side via dispatchEvent, keyed by copies of baseKey that carry liveID. Four state lists
 * (connected, invitees, applicants and candidates) are each streamed by their own collector. Each
 * can also be fetched once through dispatchCurrentState, always as a JSON string. startObserving
 * builds a HostListener and a GuestListener, stores them in fields and then registers each with
 * the store. stopObserving removes both through those fields, nulls them and clears keys.
 */
package io.trtc.tuikit.atomicxcore.hybridapi.dispatcher

import io.trtc.tuikit.atomicxcore.api.live.CoGuestStore
import io.trtc.tuikit.atomicxcore.api.live.GuestListener
import io.trtc.tuikit.atomicxcore.api.live.HostListener
import io.trtc.tuikit.atomicxcore.api.live.LiveUserInfo
import io.trtc.tuikit.atomicxcore.api.live.NoResponseReason
import io.trtc.tuikit.atomicxcore.hybridapi.bridge.HybridListenerKey
import io.trtc.tuikit.atomicxcore.hybridapi.json.sharedGson
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

private const val TAG = "CoGuestDispatcher"

class CoGuestDispatcher(
    private val liveID: String, eventEmitter: (String, String) -> Unit
) : Dispatcher(eventEmitter) {

    /**
     * Internal, so code elsewhere in the module can build keys with the same type, module and
     * liveID. Name, and type for events, are set per dispatch with copy.
     */
    internal val baseKey = HybridListenerKey("state", "CoGuestStore", "", liveID, null)

    /**
     * Both fields are null until startObserving and after stopObserving. They keep the exact
     * registered objects so the matching remove calls can be made.
     */
    private var hostListener: HostListener? = null
    private var guestListener: GuestListener? = null

    /**
     * Reads coGuestState once per call and sends only the entry matching key.name, reusing the
     * caller's key. Names outside the four send nothing.
     */
    override fun dispatchCurrentState(key: HybridListenerKey) {
        val coGuestState = CoGuestStore.create(liveID).coGuestState
        when (key.name) {
            "connected" -> dispatchEvent(
                key, mapOf("connected" to sharedGson.toJson(coGuestState.connected.value))
            )

            "invitees" -> dispatchEvent(
                key, mapOf("invitees" to sharedGson.toJson(coGuestState.invitees.value))
            )

            "applicants" -> dispatchEvent(
                key, mapOf("applicants" to sharedGson.toJson(coGuestState.applicants.value))
            )

            "candidates" -> dispatchEvent(
                key, mapOf("candidates" to sharedGson.toJson(coGuestState.candidates.value))
            )
        }
    }

    override fun startObserving() {
        // One main-dispatcher coroutine per state flow, because each collect stays suspended while
        // its flow is active. Every emission is encoded whole and sent under the flow's own name,
        // so the receiver gets the full list each time.
        observerScope.launch(Dispatchers.Main) {
            CoGuestStore.create(liveID).coGuestState.connected.collect { items ->
                dispatchEvent(
                    baseKey.copy(name = "connected"),
                    mapOf("connected" to sharedGson.toJson(items))
                )
            }
        }
        observerScope.launch(Dispatchers.Main) {
            CoGuestStore.create(liveID).coGuestState.invitees.collect { items ->
                dispatchEvent(
                    baseKey.copy(name = "invitees"),
                    mapOf("invitees" to sharedGson.toJson(items))
                )
            }
        }
        observerScope.launch(Dispatchers.Main) {
            CoGuestStore.create(liveID).coGuestState.applicants.collect { items ->
                dispatchEvent(
                    baseKey.copy(name = "applicants"),
                    mapOf("applicants" to sharedGson.toJson(items))
                )
            }
        }
        observerScope.launch(Dispatchers.Main) {
            CoGuestStore.create(liveID).coGuestState.candidates.collect { items ->
                dispatchEvent(
                    baseKey.copy(name = "candidates"),
                    mapOf("candidates" to sharedGson.toJson(items))
                )
            }
        }
        // Host-side callbacks are sent with type "listener". Users are JSON-encoded one by one,
        // reason goes as its value field and isAccept as a plain Boolean.
        hostListener = object : HostListener() {
            override fun onGuestApplicationCancelled(guestUser: LiveUserInfo) {
                dispatchEvent(
                    baseKey.copy(type = "listener", name = "onGuestApplicationCancelled"),
                    mapOf("guestUser" to sharedGson.toJson(guestUser))
                )
            }

            override fun onGuestApplicationProcessedByOtherHost(
                guestUser: LiveUserInfo, hostUser: LiveUserInfo
            ) {
                dispatchEvent(
                    baseKey.copy(type = "listener", name = "onGuestApplicationProcessedByOtherHost"),
                    mapOf(
                        "guestUser" to sharedGson.toJson(guestUser),
                        "hostUser" to sharedGson.toJson(hostUser)
                    )
                )
            }

            override fun onGuestApplicationReceived(guestUser: LiveUserInfo) {
                dispatchEvent(
                    baseKey.copy(type = "listener", name = "onGuestApplicationReceived"),
                    mapOf("guestUser" to sharedGson.toJson(guestUser))
                )
            }

            override fun onHostInvitationNoResponse(
                guestUser: LiveUserInfo, reason: NoResponseReason
            ) {
                dispatchEvent(
                    baseKey.copy(type = "listener", name = "onHostInvitationNoResponse"),
                    mapOf("guestUser" to sharedGson.toJson(guestUser), "reason" to reason.value)
                )
            }

            override fun onHostInvitationResponded(isAccept: Boolean, guestUser: LiveUserInfo) {
                dispatchEvent(
                    baseKey.copy(type = "listener", name = "onHostInvitationResponded"),
                    mapOf("isAccept" to isAccept, "guestUser" to sharedGson.toJson(guestUser))
                )
            }
        }
        // Guest-side callbacks are encoded the same way. onKickedOffSeat passes seatIndex as a raw
        // Int next to the encoded hostUser.
        guestListener = object : GuestListener() {
            override fun onGuestApplicationNoResponse(reason: NoResponseReason) {
                dispatchEvent(
                    baseKey.copy(type = "listener", name = "onGuestApplicationNoResponse"),
                    mapOf("reason" to reason.value)
                )
            }

            override fun onGuestApplicationResponded(isAccept: Boolean, hostUser: LiveUserInfo) {
                dispatchEvent(
                    baseKey.copy(type = "listener", name = "onGuestApplicationResponded"),
                    mapOf("isAccept" to isAccept, "hostUser" to sharedGson.toJson(hostUser))
                )
            }

            override fun onHostInvitationCancelled(hostUser: LiveUserInfo) {
                dispatchEvent(
                    baseKey.copy(type = "listener", name = "onHostInvitationCancelled"),
                    mapOf("hostUser" to sharedGson.toJson(hostUser))
                )
            }

            override fun onHostInvitationReceived(hostUser: LiveUserInfo) {
                dispatchEvent(
                    baseKey.copy(type = "listener", name = "onHostInvitationReceived"),
                    mapOf("hostUser" to sharedGson.toJson(hostUser))
                )
            }

            override fun onKickedOffSeat(seatIndex: Int, hostUser: LiveUserInfo) {
                dispatchEvent(
                    baseKey.copy(type = "listener", name = "onKickedOffSeat"),
                    mapOf("seatIndex" to seatIndex, "hostUser" to sharedGson.toJson(hostUser))
                )
            }
        }
        // Registration happens only after both objects exist. The let calls are needed because the
        // fields are nullable vars, though both were assigned just above.
        hostListener?.let { listener -> CoGuestStore.create(liveID).addHostListener(listener) }
        guestListener?.let { listener -> CoGuestStore.create(liveID).addGuestListener(listener) }
    }

    override fun stopObserving() {
        // Each removal uses the stored object and then clears its field, so a repeated stop skips
        // both removals. keys.clear() still runs every time.
        hostListener?.let { listener -> CoGuestStore.create(liveID).removeHostListener(listener); hostListener = null }
        guestListener?.let { listener -> CoGuestStore.create(liveID).removeGuestListener(listener); guestListener = null }
        keys.clear()
    }
}
