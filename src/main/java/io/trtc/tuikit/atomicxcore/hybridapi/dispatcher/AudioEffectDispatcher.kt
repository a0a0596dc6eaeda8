/*
 * Bridges the shared AudioEffectStore's audio effect state to a hybrid layer as string-keyed
 * events. startObserving launches one main-dispatcher coroutine per state flow, and each emission
 * goes through dispatchEvent under a copy of the template key renamed to that property.
 * dispatchCurrentState answers a single key with that flow's current value, so a listener can get
 * a snapshot without waiting for a change. stopObserving only clears the inherited key collection.
 */
package io.trtc.tuikit.atomicxcore.hybridapi.dispatcher

import io.trtc.tuikit.atomicxcore.api.device.AudioEffectStore
import io.trtc.tuikit.atomicxcore.hybridapi.bridge.HybridListenerKey
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

private const val TAG = "AudioEffectDispatcher"

internal class AudioEffectDispatcher(eventEmitter: (String, String) -> Unit) : Dispatcher(eventEmitter) {

    // Template key; each observed property is dispatched with its own name
    private val baseKey = HybridListenerKey("state", "AudioEffectStore", "", null, null)

    override fun startObserving() {
        // Each flow gets its own launch because collect suspends for as long as its flow keeps
        // emitting, so collecting all four in one coroutine would leave only the first running.
        observerScope.launch(Dispatchers.Main) {
            AudioEffectStore.shared().audioEffectState.audioChangerType.collect { value ->
                dispatchEvent(baseKey.copy(name = "audioChangerType"), mapOf("audioChangerType" to value.value))
            }
        }
        observerScope.launch(Dispatchers.Main) {
            AudioEffectStore.shared().audioEffectState.audioReverbType.collect { value ->
                dispatchEvent(baseKey.copy(name = "audioReverbType"), mapOf("audioReverbType" to value.value))
            }
        }
        observerScope.launch(Dispatchers.Main) {
            AudioEffectStore.shared().audioEffectState.isEarMonitorOpened.collect { value ->
                dispatchEvent(baseKey.copy(name = "isEarMonitorOpened"), mapOf("isEarMonitorOpened" to value))
            }
        }
        observerScope.launch(Dispatchers.Main) {
            AudioEffectStore.shared().audioEffectState.earMonitorVolume.collect { value ->
                dispatchEvent(baseKey.copy(name = "earMonitorVolume"), mapOf("earMonitorVolume" to value))
            }
        }
    }

    override fun stopObserving() {
        keys.clear()
    }

    override fun dispatchCurrentState(key: HybridListenerKey) {
        val state = AudioEffectStore.shared().audioEffectState
        // The payload map key matches the key name, as in the observers; a name not listed below
        // falls through the when and dispatches nothing.
        when (key.name) {
            "audioReverbType" -> {
                dispatchEvent(key, mapOf("audioReverbType" to state.audioReverbType.value.value))
            }
            "audioChangerType" -> {
                dispatchEvent(key, mapOf("audioChangerType" to state.audioChangerType.value.value))
            }
            "isEarMonitorOpened" -> {
                dispatchEvent(key, mapOf("isEarMonitorOpened" to state.isEarMonitorOpened.value))
            }
            "earMonitorVolume" -> {
                dispatchEvent(key, mapOf("earMonitorVolume" to state.earMonitorVolume.value))
            }
        }
    }
}
