/*
 * Streams a live room's total like count to a callback as JSON under the key "totalLikeCount". A
 * new call cancels the prior collection, so one live ID is observed at a time.
 */
package uts.sdk.modules.tuikitAtomicX.observer

import com.google.gson.Gson
import io.trtc.tuikit.atomicxcore.api.live.LikeStore
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

object LikeStoreObserver {
    private var bindDataJob: Job? = null
    private val gson = Gson()

    fun likeStoreChanged(liveID: String, callback: (key: String, dataJSONString: String) -> Unit) {
        // Cancelling the outer job also stops the nested collector.
        bindDataJob?.cancel()
        // Runs on the main dispatcher, so each emitted count reaches the callback on the main
        // thread.
        bindDataJob = CoroutineScope(Dispatchers.Main).launch {
            launch {
                val likeStore = LikeStore.create(liveID)
                likeStore.likeState.totalLikeCount.collect { totalLikeCount ->
                    callback("totalLikeCount", gson.toJson(totalLikeCount))
                }
            }
        }
    }
}
