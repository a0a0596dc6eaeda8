/*
 * Relays the device state of DeviceStore.shared() to hybrid listeners. dispatchCurrentState sends
 * one state's current value, picked by the key's name, and startObserving keeps collectors on
 * every state flow to catch later changes. Both run through the base Dispatcher. addListener
 * creates the observer scope and calls startObserving only for the first key. Removing the last
 * key, or calling dispose, calls stopObserving and cancels that scope.
 */
package io.trtc.tuikit.atomicxcore.hybridapi.dispatcher

import io.trtc.tuikit.atomicxcore.api.device.DeviceStore
import io.trtc.tuikit.atomicxcore.hybridapi.bridge.HybridListenerKey
import io.trtc.tuikit.atomicxcore.hybridapi.json.sharedGson
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

private const val TAG = "DeviceDispatcher"

/**
 * The store is reached through DeviceStore.shared() on each call and is not held as a field.
 */
internal class DeviceDispatcher(eventEmitter: (String, String) -> Unit) : Dispatcher(eventEmitter) {

    internal val baseKey = HybridListenerKey("state", "DeviceStore", "", null, null)

    override fun dispatchCurrentState(key: HybridListenerKey) {
        // The state is read at call time, so each branch sends the value its flow holds at that
        // moment, not one cached by startObserving.
        val state = DeviceStore.shared().deviceState
        // Names outside these thirteen branches send nothing. For most states the flow holds a
        // wrapper, and that wrapper's own value field is sent. outputVolume, currentMicVolume,
        // isFrontCamera and captureVolume send the flow value as is. networkInfo is first turned
        // into a JSON string by sharedGson, so once dispatchEvent serialises the map, the hybrid
        // side receives that JSON as a string field.
        when (key.name) {
            "networkInfo" -> dispatchEvent(key, mapOf("networkInfo" to sharedGson.toJson(state.networkInfo.value)))
            "microphoneStatus" -> dispatchEvent(key, mapOf("microphoneStatus" to state.microphoneStatus.value.value))
            "currentAudioRoute" -> dispatchEvent(key, mapOf("currentAudioRoute" to state.currentAudioRoute.value.value))
            "screenStatus" -> dispatchEvent(key, mapOf("screenStatus" to state.screenStatus.value.value))
            "localMirrorType" -> dispatchEvent(key, mapOf("localMirrorType" to state.localMirrorType.value.value))
            "cameraLastError" -> dispatchEvent(key, mapOf("cameraLastError" to state.cameraLastError.value.value))
            "cameraStatus" -> dispatchEvent(key, mapOf("cameraStatus" to state.cameraStatus.value.value))
            "localVideoQuality" -> dispatchEvent(key, mapOf("localVideoQuality" to state.localVideoQuality.value.value))
            "outputVolume" -> dispatchEvent(key, mapOf("outputVolume" to state.outputVolume.value))
            "currentMicVolume" -> dispatchEvent(key, mapOf("currentMicVolume" to state.currentMicVolume.value))
            "microphoneLastError" -> dispatchEvent(key, mapOf("microphoneLastError" to state.microphoneLastError.value.value))
            "isFrontCamera" -> dispatchEvent(key, mapOf("isFrontCamera" to state.isFrontCamera.value))
            "captureVolume" -> dispatchEvent(key, mapOf("captureVolume" to state.captureVolume.value))
        }
    }

    override fun startObserving() {
        // Forward every device state flow to the hybrid side, one collector per flow
        observerScope.launch(Dispatchers.Main) {
            // Each flow gets its own launch in the SupervisorJob scope, so a collector that throws
            // does not cancel the others. All of them run on the main thread and stop when the
            // scope is cancelled.
            DeviceStore.shared().deviceState.microphoneStatus.collect(MicrophoneStatusCollector(this@DeviceDispatcher))
        }
        observerScope.launch(Dispatchers.Main) {
            DeviceStore.shared().deviceState.microphoneLastError.collect(MicrophoneLastErrorCollector(this@DeviceDispatcher))
        }
        observerScope.launch(Dispatchers.Main) {
            DeviceStore.shared().deviceState.captureVolume.collect(CaptureVolumeCollector(this@DeviceDispatcher))
        }
        observerScope.launch(Dispatchers.Main) {
            DeviceStore.shared().deviceState.currentMicVolume.collect(CurrentMicVolumeCollector(this@DeviceDispatcher))
        }
        observerScope.launch(Dispatchers.Main) {
            DeviceStore.shared().deviceState.outputVolume.collect(OutputVolumeCollector(this@DeviceDispatcher))
        }
        observerScope.launch(Dispatchers.Main) {
            DeviceStore.shared().deviceState.cameraStatus.collect(CameraStatusCollector(this@DeviceDispatcher))
        }
        observerScope.launch(Dispatchers.Main) {
            DeviceStore.shared().deviceState.cameraLastError.collect(CameraLastErrorCollector(this@DeviceDispatcher))
        }
        observerScope.launch(Dispatchers.Main) {
            DeviceStore.shared().deviceState.isFrontCamera.collect(FrontCameraCollector(this@DeviceDispatcher))
        }
        observerScope.launch(Dispatchers.Main) {
            DeviceStore.shared().deviceState.localMirrorType.collect(LocalMirrorTypeCollector(this@DeviceDispatcher))
        }
        observerScope.launch(Dispatchers.Main) {
            DeviceStore.shared().deviceState.localVideoQuality.collect(LocalVideoQualityCollector(this@DeviceDispatcher))
        }
        observerScope.launch(Dispatchers.Main) {
            DeviceStore.shared().deviceState.currentAudioRoute.collect(CurrentAudioRouteCollector(this@DeviceDispatcher))
        }
        observerScope.launch(Dispatchers.Main) {
            DeviceStore.shared().deviceState.screenStatus.collect(ScreenStatusCollector(this@DeviceDispatcher))
        }
        observerScope.launch(Dispatchers.Main) {
            DeviceStore.shared().deviceState.networkInfo.collect(NetworkInfoCollector(this@DeviceDispatcher))
        }
    }

    /**
     * This only clears the keys. The collectors launched above end when the base class cancels the
     * observer scope, right after this call in removeListener or dispose.
     */
    override fun stopObserving() {
        keys.clear()
    }
}
