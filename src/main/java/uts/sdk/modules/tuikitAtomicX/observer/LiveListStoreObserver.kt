package uts.sdk.modules.tuikitAtomicX.observer

import com.google.gson.Gson
import io.trtc.tuikit.atomicxcore.api.live.LiveListStore
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Holds at most one subscription: a new call cancels the previous collectors. Each value reaches
 * the callback on the main thread as JSON, keyed by its state name.
 */
object LiveListStoreObserver {
    private var bindDataJob: Job? = null
    private val gson = Gson()

    fun liveStoreChanged(callback: (key: String, value: String) -> Unit) {
        // The earlier collectors stop before the new ones start.
        bindDataJob?.cancel()
        // Dispatchers.Main: every callback runs on the main thread.
        bindDataJob = CoroutineScope(Dispatchers.Main).launch {
            val state = LiveListStore.shared().liveState
            // One child per state, because collect suspends until cancelled and would block the
            // others.
            launch {
                state.liveList.collect { callback("liveList", gson.toJson(it)) }
            }
            launch {
                state.liveListCursor.collect { callback("liveListCursor", gson.toJson(it)) }
            }
            launch {
                state.currentLive.collect { callback("currentLive", gson.toJson(it)) }
            }
        }
    }
}
