/*
 * Relays changes to three beauty levels from the shared beauty store to a callback as a key plus
 * JSON-encoded value. Each call cancels the previous subscription and starts a new parent job on
 * the main dispatcher.
 */
package uts.sdk.modules.tuikitAtomicX.observer

import com.google.gson.Gson
import io.trtc.tuikit.atomicxcore.api.device.BaseBeautyStore
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

object BaseBeautyStoreObserver {
    private val gson = Gson()
    private var bindDataJob: Job? = null

    fun beautyStoreChanged(callback: (key: String, value: String) -> Unit) {
        // Cancelling the parent job also stops its child collectors, so only the latest callback
        // receives updates.
        bindDataJob?.cancel()
        bindDataJob = CoroutineScope(Dispatchers.Main).launch {
            // Each level gets its own child coroutine because collect suspends, so sequential
            // collects would delay later levels.
            launch {
                BaseBeautyStore.shared().baseBeautyState.smoothLevel.collect { value ->
                    callback("smoothLevel",gson.toJson(value))
                }
            }
            launch {
                BaseBeautyStore.shared().baseBeautyState.whitenessLevel.collect { value ->
                    callback("whitenessLevel",gson.toJson(value))
                }
            }
            launch {
                BaseBeautyStore.shared().baseBeautyState.ruddyLevel.collect { value ->
                    callback("ruddyLevel",gson.toJson(value))
                }
            }
        }
    }
}
