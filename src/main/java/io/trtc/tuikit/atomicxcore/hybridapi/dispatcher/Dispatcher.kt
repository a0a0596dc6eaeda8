package io.trtc.tuikit.atomicxcore.hybridapi.dispatcher

import android.util.Log
import io.trtc.tuikit.atomicxcore.hybridapi.bridge.HybridListenerKey
import io.trtc.tuikit.atomicxcore.hybridapi.json.sharedGson
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel

private const val TAG = "Dispatcher"

abstract class Dispatcher(
    val eventEmitter: (String, String) -> Unit
) {
    val keys = mutableSetOf<HybridListenerKey>()
    private var _observerScope: CoroutineScope? = null

    // Falls back to a fresh scope while no listener has been registered
    // A scope built here is never stored or cancelled, so collectors launched in it outlive
    // removeListener.
    val observerScope: CoroutineScope
        get() = _observerScope ?: CoroutineScope(Dispatchers.Main + SupervisorJob())

    abstract fun startObserving()
    abstract fun stopObserving()
    abstract fun dispatchCurrentState(key: HybridListenerKey)
    fun addListener(key: HybridListenerKey) {
        // Observation starts once, for the first listener; later listeners only get the current
        // state replayed.
        if (keys.isEmpty()) {
            _observerScope = CoroutineScope(Dispatchers.Main + SupervisorJob())
            startObserving()
        }
        keys.add(key)
        // Runs after the key is added, because dispatchEvent only emits to registered keys.
        dispatchCurrentState(key)
    }
    fun removeListener(key: HybridListenerKey) {
        keys.remove(key)
        // The null check keeps a removal on an already idle dispatcher from stopping or cancelling
        // twice.
        if (keys.isEmpty() && _observerScope != null) {
            stopObserving()
            _observerScope?.cancel()
            _observerScope = null
        }
    }
    fun dispatchEvent(key: HybridListenerKey, data: Map<String, Any?>) {
        // Iterates a copy so an emitter callback that adds or removes listeners does not break the
        // loop.
        keys.toSet().forEach { registeredKey ->
            if (registeredKey.name == key.name &&
                // A listener of a store without rooms may send roomID "" where the store's own key
                // holds null: both mean no room.
                registeredKey.roomID.orEmpty() == key.roomID.orEmpty() &&
                (key.listenerID == null || registeredKey.listenerID == key.listenerID)
            ) {
                // A failing key or serialization is logged and skipped so the remaining listeners
                // still receive the event.
                try {
                    val eventKey = registeredKey.toJson()
                    val paramsJson = sharedGson.toJson(data)
                    eventEmitter(eventKey, paramsJson)
                } catch (e: Exception) {
                    Log.e(TAG, "Error sending event: ${e.message}", e)
                }
            }
        }
    }
    fun hasListeners(): Boolean = keys.isNotEmpty()

    /** Drops every listener and ends the collectors, for a store that is destroyed. */
    fun dispose() {
        keys.clear()
        stopObserving()
        _observerScope?.cancel()
        _observerScope = null
    }
}
