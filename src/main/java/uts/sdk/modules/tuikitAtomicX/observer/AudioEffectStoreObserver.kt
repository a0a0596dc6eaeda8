/*
 * Forwards each change in the shared AudioEffectStore's state to a callback as a field name and a
 * JSON string. A call starts one parent coroutine on the main dispatcher with four child
 * collectors, so cancelling the stored job stops all of them.
 */
package uts.sdk.modules.tuikitAtomicX.observer

import com.google.gson.Gson
import io.trtc.tuikit.atomicxcore.api.device.AudioChangerType
import io.trtc.tuikit.atomicxcore.api.device.AudioEffectStore
import io.trtc.tuikit.atomicxcore.api.device.AudioReverbType
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

object AudioEffectStoreObserver{
    private val gson = Gson()

    /**
     * Parent job of the current binding; null before the first call.
     */
    private var bindDataJob: Job? = null

    public fun audioEffectStoreChanged(callback: (type: String, data: String) -> Unit) {

        // Only one binding is active at a time; drop the previous collectors.
        bindDataJob?.cancel()

        bindDataJob = CoroutineScope(Dispatchers.Main).launch {
            launch {
                AudioEffectStore.shared().audioEffectState.isEarMonitorOpened.collect { 
                    callback("isEarMonitorOpened", gson.toJson(it))
                }
            }
            launch {
                AudioEffectStore.shared().audioEffectState.earMonitorVolume.collect {
                    callback("earMonitorVolume", gson.toJson(it))
                }
            }
            launch {
                AudioEffectStore.shared().audioEffectState.audioChangerType.collect {
                    // Sends the type's numeric value as an Int, so the JSON is a bare integer
                    // rather than an enum name; the reverb type below is handled the same way.
                    callback("audioChangerType", gson.toJson(it.value.toInt()))
                }
            }
            launch {
                AudioEffectStore.shared().audioEffectState.audioReverbType.collect {
                    callback("audioReverbType", gson.toJson(it.value.toInt()))
                }
            }
        }
    }
}
