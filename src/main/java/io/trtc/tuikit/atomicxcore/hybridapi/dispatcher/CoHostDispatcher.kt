/*
 * Bridges one live room's co-host store to a hybrid event emitter by turning four state flows and
 * seven listener callbacks into string-keyed maps passed to dispatchEvent. startObserving launches
 * one main-thread coroutine per state flow, each feeding a collector class that derives its key
 * from baseKey, and registers one anonymous CoHostListener. dispatchCurrentState answers a one-off
 * request by reading current flow values and encoding them exactly as the collectors do.
 * stopObserving unregisters that listener and clears keys.
 */
package io.trtc.tuikit.atomicxcore.hybridapi.dispatcher

import io.trtc.tuikit.atomicxcore.api.live.CoHostListener
import io.trtc.tuikit.atomicxcore.api.live.CoHostStore
import io.trtc.tuikit.atomicxcore.api.live.SeatUserInfo
import io.trtc.tuikit.atomicxcore.hybridapi.bridge.HybridListenerKey
import io.trtc.tuikit.atomicxcore.hybridapi.json.sharedGson

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * [CoHostStore] 的 Dispatcher 实现。
 *
 * 观察 coHostState 4 个状态字段（StateFlow），以及 [CoHostListener] 中的 7 个回调。
 */
class CoHostDispatcher(
    private val liveID: String,
    eventEmitter: (String, String) -> Unit
) : Dispatcher(eventEmitter) {

    /**
     * Template for every event key: state events change only name, listener events also set type
     * to "listener", and every key carries liveID.
     */
    internal val baseKey = HybridListenerKey("state", "CoHostStore", "", liveID, null)

    override fun dispatchCurrentState(key: HybridListenerKey) {
        val store = CoHostStore.create(liveID)
        val state = store.coHostState
        // A name matching none of the four branches sends nothing. Each branch reads the flow's
        // current value once, so an empty invitees list, for example, goes out as "[]".
        when (key.name) {
            "invitees" -> dispatchEvent(key, mapOf(
                "invitees" to sharedGson.toJson(state.invitees.value)
            ))
            "connected" -> dispatchEvent(key, mapOf(
                "connected" to sharedGson.toJson(state.connected.value)
            ))
            "coHostStatus" -> dispatchEvent(key, mapOf(
                "coHostStatus" to state.coHostStatus.value.value
            ))
            "applicant" -> dispatchEvent(key, mapOf(
                "applicant" to (state.applicant.value?.let { sharedGson.toJson(it) } ?: "null")
            ))
        }
    }

    /**
     * Kept so that stopObserving removes the same instance that was registered; it is null before
     * startObserving and after stopObserving.
     */
    private var eventListener: CoHostListener? = null

    override fun startObserving() {
        // ── State subscriptions (CoHostState.StateFlow — 4 fields) ───────────
        observerScope.launch(Dispatchers.Main) {
            // Each flow needs its own coroutine because collecting a StateFlow suspends
            // indefinitely. A StateFlow also delivers its current value on subscription, so each
            // field is dispatched once right away on the main thread.
            CoHostStore.create(liveID).coHostState.coHostStatus.collect(
                CoHostStatusCollector(this@CoHostDispatcher)
            )
        }
        observerScope.launch(Dispatchers.Main) {
            CoHostStore.create(liveID).coHostState.connected.collect(
                ConnectedCollector(this@CoHostDispatcher)
            )
        }
        observerScope.launch(Dispatchers.Main) {
            CoHostStore.create(liveID).coHostState.invitees.collect(
                InviteesCollector(this@CoHostDispatcher)
            )
        }
        observerScope.launch(Dispatchers.Main) {
            CoHostStore.create(liveID).coHostState.applicant.collect(
                ApplicantCollector(this@CoHostDispatcher)
            )
        }

        // ── Event subscriptions (CoHostListener callbacks — 7 events) ────────
        eventListener = object : CoHostListener() {
            override fun onCoHostRequestAccepted(invitee: SeatUserInfo) {
                // SeatUserInfo arguments are sent as Gson JSON strings under the callback's
                // parameter names.
                dispatchEvent(baseKey.copy(type = "listener", name = "onCoHostRequestAccepted"), buildMap {
                    put("invitee", sharedGson.toJson(invitee))
                })
            }
            override fun onCoHostRequestCancelled(inviter: SeatUserInfo, invitee: SeatUserInfo?) {
                dispatchEvent(baseKey.copy(type = "listener", name = "onCoHostRequestCancelled"), buildMap {
                    put("inviter", sharedGson.toJson(inviter))
                    // A cancelled request may have no invitee, and that case is sent as the string
                    // "null".
                    put("invitee", invitee?.let { sharedGson.toJson(it) } ?: "null")
                })
            }
            override fun onCoHostRequestReceived(inviter: SeatUserInfo, extensionInfo: String) {
                dispatchEvent(baseKey.copy(type = "listener", name = "onCoHostRequestReceived"), buildMap {
                    put("inviter", sharedGson.toJson(inviter))
                    // extensionInfo is passed through as is, not JSON-encoded.
                    put("extensionInfo", extensionInfo)
                })
            }
            override fun onCoHostRequestRejected(invitee: SeatUserInfo) {
                dispatchEvent(baseKey.copy(type = "listener", name = "onCoHostRequestRejected"), buildMap {
                    put("invitee", sharedGson.toJson(invitee))
                })
            }
            override fun onCoHostRequestTimeout(inviter: SeatUserInfo, invitee: SeatUserInfo) {
                dispatchEvent(baseKey.copy(type = "listener", name = "onCoHostRequestTimeout"), buildMap {
                    put("inviter", sharedGson.toJson(inviter))
                    put("invitee", sharedGson.toJson(invitee))
                })
            }
            override fun onCoHostUserJoined(userInfo: SeatUserInfo) {
                dispatchEvent(baseKey.copy(type = "listener", name = "onCoHostUserJoined"), buildMap {
                    put("userInfo", sharedGson.toJson(userInfo))
                })
            }
            override fun onCoHostUserLeft(userInfo: SeatUserInfo) {
                dispatchEvent(baseKey.copy(type = "listener", name = "onCoHostUserLeft"), buildMap {
                    put("userInfo", sharedGson.toJson(userInfo))
                })
            }
        }
        // stopObserving removes this same reference.
        eventListener?.let { CoHostStore.create(liveID).addCoHostListener(it) }
    }

    override fun stopObserving() {
        eventListener?.let { CoHostStore.create(liveID).removeCoHostListener(it) }
        eventListener = null
        keys.clear()
    }
}
