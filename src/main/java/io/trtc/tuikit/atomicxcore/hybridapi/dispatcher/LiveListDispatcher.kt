/*
 * Bridges the shared LiveListStore to a hybrid layer by turning its live list, current live and
 * cursor state, plus kick-out and live-ended callbacks, into emitted events. Every key is a copy
 * of one base key, with the name set to the field or callback and the type switched to "listener"
 * for callbacks. dispatchCurrentState answers a one-off request. startObserving launches three
 * collectors on the main dispatcher and registers one listener, and stopObserving clears keys and
 * unregisters that listener.
 */
package io.trtc.tuikit.atomicxcore.hybridapi.dispatcher

import io.trtc.tuikit.atomicxcore.api.live.LiveEndedReason
import io.trtc.tuikit.atomicxcore.api.live.LiveKickedOutReason
import io.trtc.tuikit.atomicxcore.api.live.LiveListListener
import io.trtc.tuikit.atomicxcore.api.live.LiveListStore
import io.trtc.tuikit.atomicxcore.hybridapi.bridge.HybridListenerKey
import io.trtc.tuikit.atomicxcore.hybridapi.json.sharedGson
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

private const val TAG = "LiveListDispatcher"

class LiveListDispatcher(eventEmitter: (String, String) -> Unit) : Dispatcher(eventEmitter) {
    /**
     * Template key whose copies replace only name and, for callbacks, type, so every event keeps
     * "LiveListStore" as its store value.
     */
    private val baseKey = HybridListenerKey("state", "LiveListStore", "", null, null)
    /**
     * Held so stopObserving can remove the exact listener instance that was registered.
     */
    private var eventListener: LiveListListener? = null

    override fun dispatchCurrentState(key: HybridListenerKey) {
        val liveState = LiveListStore.shared().liveState
        // Names other than these three dispatch nothing; the list and current live are sent as
        // JSON strings, while the cursor is passed as is.
        when (key.name) {
            "liveList" -> dispatchEvent(key, mapOf("liveList" to sharedGson.toJson(liveState.liveList.value)))
            "currentLive" -> dispatchEvent(key, mapOf("currentLive" to sharedGson.toJson(liveState.currentLive.value)))
            "liveListCursor" -> dispatchEvent(key, mapOf("liveListCursor" to liveState.liveListCursor.value))
        }
    }

    override fun startObserving() {
        // Each flow is collected in its own coroutine, so updates to one field do not wait on
        // another's collection.
        observerScope.launch(Dispatchers.Main) {
            LiveListStore.shared().liveState.liveList.collect { liveList ->
                val key = baseKey.copy(name = "liveList")
                dispatchEvent(key, mapOf("liveList" to sharedGson.toJson(liveList)))
            }
        }
        observerScope.launch(Dispatchers.Main) {
            LiveListStore.shared().liveState.liveListCursor.collect { cursor ->
                val key = baseKey.copy(name = "liveListCursor")
                dispatchEvent(key, mapOf("liveListCursor" to cursor))
            }
        }
        observerScope.launch(Dispatchers.Main) {
            LiveListStore.shared().liveState.currentLive.collect { liveInfo ->
                val key = baseKey.copy(name = "currentLive")
                dispatchEvent(key, mapOf("currentLive" to sharedGson.toJson(liveInfo)))
            }
        }
        val listener = object : LiveListListener() {
            override fun onKickedOutOfLive(liveID: String, reason: LiveKickedOutReason, message: String) {
                val key = baseKey.copy(type = "listener", name = "onKickedOutOfLive")
                // The reason is sent as its value property rather than as the enum itself.
                dispatchEvent(key, mapOf("liveID" to liveID, "reason" to reason.value, "message" to message))
            }

            override fun onLiveEnded(liveID: String, reason: LiveEndedReason, message: String) {
                val key = baseKey.copy(type = "listener", name = "onLiveEnded")
                dispatchEvent(key, mapOf("liveID" to liveID, "reason" to reason.value, "message" to message))
            }
        }
        eventListener = listener
        LiveListStore.shared().addLiveListListener(listener)
    }

    override fun stopObserving() {
        keys.clear()
        // Does nothing when no listener is held, so a second call removes nothing.
        eventListener?.let {
            LiveListStore.shared().removeLiveListListener(it)
            eventListener = null
        }
    }
}
