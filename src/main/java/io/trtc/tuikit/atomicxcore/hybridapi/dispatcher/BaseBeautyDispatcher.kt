/*
 * Forwards the three base beauty levels of the shared BaseBeautyStore to hybrid listeners.
 * startObserving launches one main-thread collector per level. Each emitted value goes out through
 * dispatchEvent under a key copied from baseKey with that level's name. dispatchCurrentState
 * answers a single key with the level's current value instead of waiting for an emission.
 */
package io.trtc.tuikit.atomicxcore.hybridapi.dispatcher

import io.trtc.tuikit.atomicxcore.api.device.BaseBeautyStore
import io.trtc.tuikit.atomicxcore.hybridapi.bridge.HybridListenerKey
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Dispatcher for BaseBeauty Store state changes
 *
 * Observes smoothLevel, whitenessLevel, and ruddyLevel StateFlows and forwards
 * changes through the event emitter.
 * Extends [Dispatcher] base class to reuse common pattern.
 */
class BaseBeautyDispatcher(
    eventEmitter: (String, String) -> Unit
) : Dispatcher(eventEmitter) {

    /**
     * Template key: each dispatched key is a copy that changes only name, so all keys share the
     * "state" type and the store name.
     */
    private val baseKey = HybridListenerKey("state", "BaseBeautyStore", "", null, null)

    override fun startObserving() {
        // Observe smoothLevel
        observerScope.launch(Dispatchers.Main) {
            // Each level has its own coroutine because collect suspends until its flow completes,
            // which would block any later collector in the same coroutine.
            BaseBeautyStore.shared().baseBeautyState.smoothLevel.collect { value ->
                val key = baseKey.copy(name = "smoothLevel")
                dispatchEvent(key, mapOf("smoothLevel" to value))
            }
        }

        // Observe whitenessLevel
        observerScope.launch(Dispatchers.Main) {
            BaseBeautyStore.shared().baseBeautyState.whitenessLevel.collect { value ->
                val key = baseKey.copy(name = "whitenessLevel")
                dispatchEvent(key, mapOf("whitenessLevel" to value))
            }
        }

        // Observe ruddyLevel
        observerScope.launch(Dispatchers.Main) {
            BaseBeautyStore.shared().baseBeautyState.ruddyLevel.collect { value ->
                val key = baseKey.copy(name = "ruddyLevel")
                dispatchEvent(key, mapOf("ruddyLevel" to value))
            }
        }
    }

    override fun stopObserving() {
        // Clear tracked keys
        keys.clear()
    }

    override fun dispatchCurrentState(key: HybridListenerKey) {
        val beautyState = BaseBeautyStore.shared().baseBeautyState
        // The when has no else branch, so any other name, such as "sharpness", dispatches nothing.
        when (key.name) {
            "smoothLevel" -> dispatchEvent(key, mapOf("smoothLevel" to beautyState.smoothLevel.value))
            "whitenessLevel" -> dispatchEvent(key, mapOf("whitenessLevel" to beautyState.whitenessLevel.value))
            "ruddyLevel" -> dispatchEvent(key, mapOf("ruddyLevel" to beautyState.ruddyLevel.value))
        }
    }
}
