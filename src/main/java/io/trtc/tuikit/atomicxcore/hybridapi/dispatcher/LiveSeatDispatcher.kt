/*
 * Bridges a live room's seat store to the hybrid event emitter, turning three state flows and four
 * admin device callbacks into keyed events whose payloads carry Gson JSON strings or a policy
 * value. startObserving starts one main-thread collector per flow and registers one seat listener.
 * stopObserving removes that listener and clears keys, and dispatchCurrentState sends a flow's
 * current value on request.
 */
package io.trtc.tuikit.atomicxcore.hybridapi.dispatcher

import io.trtc.tuikit.atomicxcore.api.live.DeviceControlPolicy
import io.trtc.tuikit.atomicxcore.api.live.LiveSeatListener
import io.trtc.tuikit.atomicxcore.api.live.LiveSeatStore
import io.trtc.tuikit.atomicxcore.hybridapi.bridge.HybridListenerKey
import io.trtc.tuikit.atomicxcore.hybridapi.json.sharedGson
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class LiveSeatDispatcher(
    private val liveID: String,
    eventEmitter: (String, String) -> Unit
) : Dispatcher(eventEmitter) {

    /**
     * Holds the listener registered in startObserving so stopObserving can remove that same
     * object; null means none is registered.
     */
    private var eventListener: LiveSeatListener? = null
    /**
     * Template key for every event sent here; each event sets its name with copy, and listener
     * events also replace the first field "state" with "listener".
     */
    internal val baseKey = HybridListenerKey("state", "LiveSeatStore", "", liveID, null)

    override fun dispatchCurrentState(key: HybridListenerKey) {
        val s = LiveSeatStore.create(liveID).liveSeatState
        // Only the three state names are served, and any other key name dispatches nothing; the
        // payload map reuses the name as its single entry, e.g. name "canvas" sends {"canvas":
        // JSON of canvas.value}.
        when (key.name) {
            "seatList" -> dispatchEvent(key, mapOf("seatList" to sharedGson.toJson(s.seatList.value)))
            "canvas" -> dispatchEvent(key, mapOf("canvas" to sharedGson.toJson(s.canvas.value)))
            "speakingUsers" -> dispatchEvent(key, mapOf("speakingUsers" to sharedGson.toJson(s.speakingUsers.value)))
        }
    }

    override fun startObserving() {
        observerScope.launch(Dispatchers.Main) {
            // collect suspends for as long as its coroutine runs, so each flow needs its own
            // launch; a single block would never reach the second collect.
            LiveSeatStore.create(liveID).liveSeatState.seatList.collect { seatList ->
                val key = baseKey.copy(name = "seatList")
                dispatchEvent(key, mapOf("seatList" to sharedGson.toJson(seatList)))
            }
        }
        observerScope.launch(Dispatchers.Main) {
            LiveSeatStore.create(liveID).liveSeatState.canvas.collect { canvas ->
                val key = baseKey.copy(name = "canvas")
                dispatchEvent(key, mapOf("canvas" to sharedGson.toJson(canvas)))
            }
        }
        observerScope.launch(Dispatchers.Main) {
            LiveSeatStore.create(liveID).liveSeatState.speakingUsers.collect { users ->
                val key = baseKey.copy(name = "speakingUsers")
                dispatchEvent(key, mapOf("speakingUsers" to sharedGson.toJson(users)))
            }
        }

        val listener = object : LiveSeatListener() {
            override fun onLocalMicrophoneClosedByAdmin() {
                val key = baseKey.copy("listener", name = "onLocalMicrophoneClosedByAdmin")
                dispatchEvent(key, emptyMap())
            }
            override fun onLocalCameraClosedByAdmin() {
                val key = baseKey.copy("listener", name = "onLocalCameraClosedByAdmin")
                dispatchEvent(key, emptyMap())
            }
            override fun onLocalMicrophoneOpenedByAdmin(policy: DeviceControlPolicy) {
                val key = baseKey.copy("listener", name = "onLocalMicrophoneOpenedByAdmin")
                // Sends the policy's value field rather than the enum itself.
                dispatchEvent(key, mapOf("policy" to policy.value))
            }
            override fun onLocalCameraOpenedByAdmin(policy: DeviceControlPolicy) {
                val key = baseKey.copy("listener", name = "onLocalCameraOpenedByAdmin")
                dispatchEvent(key, mapOf("policy" to policy.value))
            }
        }
        eventListener = listener
        LiveSeatStore.create(liveID).addLiveSeatEventListener(listener)
    }

    override fun stopObserving() {
        // A repeated stop, or a stop without a start, skips removal; keys are cleared either way.
        eventListener?.let {
            LiveSeatStore.create(liveID).removeLiveSeatEventListener(it)
            eventListener = null
        }
        keys.clear()
    }
}
