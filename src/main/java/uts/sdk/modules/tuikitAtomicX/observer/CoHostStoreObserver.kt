package uts.sdk.modules.tuikitAtomicX.observer

import com.google.gson.Gson
import io.trtc.tuikit.atomicxcore.api.live.CoHostStore
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Holds at most one subscription: a new call cancels the previous collectors. Each value reaches
 * the callback on the main thread as JSON, keyed by its state name.
 */
object CoHostStoreObserver {
    private var bindDataJob: Job? = null
    private val gson = Gson()

    fun coHostStoreChanged(liveID: String, callback: (key: String, value: String) -> Unit) {
        // The earlier live's collectors stop before the new ones start.
        bindDataJob?.cancel()
        // Dispatchers.Main: every callback runs on the main thread.
        bindDataJob = CoroutineScope(Dispatchers.Main).launch {
            val state = CoHostStore.create(liveID).coHostState
            // Each state gets its own child coroutine, because collect suspends until cancelled.
            // In one coroutine, the first collect would block the other five.
            launch {
                state.coHostStatus.collect { callback("coHostStatus", gson.toJson(it)) }
            }
            launch {
                state.connected.collect { callback("connected", gson.toJson(it)) }
            }
            launch {
                state.invitees.collect { callback("invitees", gson.toJson(it)) }
            }
            launch {
                state.applicant.collect { callback("applicant", gson.toJson(it)) }
            }
            launch {
                state.candidatesCursor.collect { callback("candidatesCursor", gson.toJson(it)) }
            }
            launch {
                state.candidates.collect { callback("candidates", gson.toJson(it)) }
            }
        }
    }
}
