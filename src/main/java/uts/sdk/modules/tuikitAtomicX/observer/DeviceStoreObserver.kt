/*
 * Forwards changes from the shared DeviceStore's device state to one callback, passing each value
 * as a property name and a JSON string made by a single shared Gson instance. Each call to
 * deviceStoreChanged cancels the stored parent job and starts a new parent coroutine on the main
 * dispatcher. That parent has one child collector per state property. Because the object keeps
 * only one job field, a new binding replaces the old one.
 */
package uts.sdk.modules.tuikitAtomicX.observer

import com.google.gson.Gson
import io.trtc.tuikit.atomicxcore.api.device.DeviceStore
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

object DeviceStoreObserver {

    /**
     * Parent job of the current binding, null before the first call. Cancelling it also cancels
     * every child collector launched inside it.
     */
    private var bindDataJob: Job? = null
    private val gson = Gson()

    // Reports each device state change as a property name and its JSON value; replaces any earlier binding.
    fun deviceStoreChanged(callback: (propertyName: String, newValueJson: String) -> Unit) {
        // This runs before the new launch so the old collectors stop. Without it, both bindings
        // would keep invoking their callbacks.
        bindDataJob?.cancel()
        // Because the scope uses Dispatchers.Main, every callback runs on the main thread.
        bindDataJob = CoroutineScope(Dispatchers.Main).launch {
            // Each flow gets its own child coroutine, because collect suspends while the flow
            // keeps emitting. Collecting the flows one after another in a single coroutine would
            // stall at the first one.
            launch {
                DeviceStore.shared().deviceState.microphoneStatus.collect {
                    // Status, error and audio-route properties send `.value` to Gson. Volumes,
                    // flags, mirror type, quality and network info are serialized as whole
                    // objects.
                    callback("microphoneStatus", gson.toJson(it.value))
                }
            }
            launch {
                DeviceStore.shared().deviceState.microphoneLastError.collect {
                    callback("microphoneLastError", gson.toJson(it.value))
                }
            }
            launch {
                DeviceStore.shared().deviceState.captureVolume.collect {
                    callback("captureVolume", gson.toJson(it))
                }
            }
            launch {
                DeviceStore.shared().deviceState.currentMicVolume.collect {
                    callback("currentMicVolume", gson.toJson(it))
                }
            }
            launch {
                DeviceStore.shared().deviceState.outputVolume.collect {
                    callback("outputVolume", gson.toJson(it))
                }
            }
            launch {
                DeviceStore.shared().deviceState.cameraStatus.collect {
                    callback("cameraStatus", gson.toJson(it.value))
                }
            }
            launch {
                DeviceStore.shared().deviceState.cameraLastError.collect {
                    callback("cameraLastError", gson.toJson(it.value))
                }
            }
            launch {
                DeviceStore.shared().deviceState.isFrontCamera.collect {
                    callback("isFrontCamera", gson.toJson(it))
                }
            }
            launch {
                DeviceStore.shared().deviceState.localMirrorType.collect {
                    callback("localMirrorType", gson.toJson(it))
                }
            }
            launch {
                DeviceStore.shared().deviceState.localVideoQuality.collect {
                    callback("localVideoQuality", gson.toJson(it))
                }
            }
            launch {
                DeviceStore.shared().deviceState.currentAudioRoute.collect {
                    callback("currentAudioRoute", gson.toJson(it.value))
                }
            }
            launch {
                DeviceStore.shared().deviceState.screenStatus.collect {
                    callback("screenStatus", gson.toJson(it.value))
                }
            }
            launch {
                DeviceStore.shared().deviceState.networkInfo.collect {
                    // The JSON shape here follows the fields of whatever object networkInfo emits.
                    callback("networkInfo", gson.toJson(it))
                }
            }
        }
    }
}
