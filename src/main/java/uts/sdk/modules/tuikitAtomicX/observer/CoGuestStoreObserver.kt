package uts.sdk.modules.tuikitAtomicX.observer

import com.google.gson.Gson
import io.trtc.tuikit.atomicxcore.api.live.CoGuestStore
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Holds at most one subscription: a new call cancels the previous collectors. Each value reaches
 * the callback on the main thread as JSON, keyed by its state name.
 */
object CoGuestStoreObserver {
    private var bindDataJob: Job? = null
    private val gson = Gson()

    fun coGuestStoreChanged(liveID: String, callback: (key: String, value: String) -> Unit) {
        // The earlier live's collectors stop before the new ones start.
        bindDataJob?.cancel()
        // Dispatchers.Main: every callback runs on the main thread.
        bindDataJob = CoroutineScope(Dispatchers.Main).launch {
            val state = CoGuestStore.create(liveID).coGuestState
            // Each state gets its own child coroutine, because collect suspends until cancelled.
            // One coroutine would never reach the next state.
            launch {
                state.connected.collect { callback("connected", gson.toJson(it)) }
            }
            launch {
                state.invitees.collect { callback("invitees", gson.toJson(it)) }
            }
            launch {
                state.applicants.collect { callback("applicants", gson.toJson(it)) }
            }
            launch {
                state.candidates.collect { callback("candidates", gson.toJson(it)) }
            }
        }
    }
}
