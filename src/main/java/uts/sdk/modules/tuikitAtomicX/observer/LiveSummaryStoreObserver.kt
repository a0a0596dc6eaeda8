/*
 * Forwards summary updates for one live room to a callback as JSON, under the key "summaryData".
 * One job is shared by all calls, so each new call cancels the collection started by the previous
 * one.
 */
package uts.sdk.modules.tuikitAtomicX.observer

import com.google.gson.Gson
import io.trtc.tuikit.atomicxcore.api.live.LiveSummaryStore
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

object LiveSummaryStoreObserver {

    private val gson = Gson()
    private var bindDataJob: Job? = null

    fun liveSummaryStoreChanged(liveID: String, callback: (key: String, valueJson: String) -> Unit) {

        // Cancelling first stops the earlier room's collector, so its updates no longer reach
        // callbacks.
        bindDataJob?.cancel()
        bindDataJob = CoroutineScope(Dispatchers.Main).launch {
            launch {
                LiveSummaryStore.create(liveID).liveSummaryState.summaryData.collect { summaryData ->
                    callback("summaryData", gson.toJson(summaryData))
                }
            }
        }
    }
}
