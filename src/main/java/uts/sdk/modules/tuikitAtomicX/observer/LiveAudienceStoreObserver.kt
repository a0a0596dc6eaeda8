/*
 * Streams a live room's audience list and audience count to a callback as JSON strings, each
 * tagged with its field name; calling again cancels the previous subscription, so only the latest
 * live ID is observed.
 */
package uts.sdk.modules.tuikitAtomicX.observer

import com.google.gson.Gson
import io.trtc.tuikit.atomicxcore.api.live.LiveAudienceStore
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

object LiveAudienceStoreObserver {
	private var bindDataJob: Job? = null
	private val gson = Gson()
	fun liveAudienceStoreChanged(
		liveID: String,
		callback: (String, String) -> Unit
	) {
		// Cancelling the parent job also stops both child collectors launched inside it.
		bindDataJob?.cancel()
		val scope = CoroutineScope(Dispatchers.Main)
		bindDataJob = scope.launch {
			// Separate child coroutines are needed because each collect suspends indefinitely.
			launch {
				LiveAudienceStore.create(liveID).liveAudienceState.audienceList.collect { value ->
					callback("audienceList", gson.toJson(value))
				}
			}
			launch {
				LiveAudienceStore.create(liveID).liveAudienceState.audienceCount.collect { count ->
					callback("audienceCount", gson.toJson(count))
				}
			}
		}
	}
}
