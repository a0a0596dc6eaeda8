package uts.sdk.modules.tuikitAtomicX.observer

import com.google.gson.Gson
import io.trtc.tuikit.atomicxcore.api.barrage.BarrageStore
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Holds at most one subscription: a new call cancels the previous collectors. Each value reaches
 * the callback on the main thread as JSON, keyed by its state name.
 */
object BarrageStoreObserver {
    private var bindDataJob: Job? = null
    private val gson = Gson()

    fun barrageStoreChanged(liveID: String, callback: (key: String, value: String) -> Unit) {
        // The earlier live's collector stops before the new one starts.
        bindDataJob?.cancel()
        // Dispatchers.Main: the callback always runs on the main thread.
        bindDataJob = CoroutineScope(Dispatchers.Main).launch {
            val state = BarrageStore.create(liveID).barrageState
            launch {
                // Runs until the next call cancels the job; each value is sent whole as JSON.
                state.messageList.collect { callback("messageList", gson.toJson(it)) }
            }
        }
    }
}
