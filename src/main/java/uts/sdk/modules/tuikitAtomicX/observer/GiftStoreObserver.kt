/*
 * Streams a live room's usable-gift list to a callback as JSON under the key "usableGifts". Each
 * call cancels the previous collection, so only the most recent live ID is observed.
 */
package uts.sdk.modules.tuikitAtomicX.observer

import com.google.gson.Gson
import io.trtc.tuikit.atomicxcore.api.gift.GiftStore
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

object GiftStoreObserver {
    private var bindDataJob: Job? = null
    private val gson = Gson()

    fun giftStoreChanged(liveID: String, callback: (key: String, dataJSONString: String) -> Unit) {
        // Cancelling the outer job also cancels the child collector launched inside it.
        bindDataJob?.cancel()
        // Runs on the main dispatcher, so the callback fires on the main thread for each emitted
        // list.
        bindDataJob = CoroutineScope(Dispatchers.Main).launch {
            launch {
                val giftStore = GiftStore.create(liveID)
                giftStore.giftState.usableGifts.collect { usableGifts ->
                    callback("usableGifts", gson.toJson(usableGifts))
                }
            }
        }
    }
}
