/*
 * Bridges a live room's summary store to the hybrid event emitter, forwarding its single
 * summaryData flow as an event holding a Gson JSON string. startObserving keeps a main-thread
 * collector pushing each update, and dispatchCurrentState sends the current value on request.
 */
package io.trtc.tuikit.atomicxcore.hybridapi.dispatcher

import io.trtc.tuikit.atomicxcore.api.live.LiveSummaryStore
import io.trtc.tuikit.atomicxcore.hybridapi.bridge.HybridListenerKey
import io.trtc.tuikit.atomicxcore.hybridapi.json.sharedGson
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class LiveSummaryDispatcher(
    private val liveID: String,
    eventEmitter: (String, String) -> Unit
) : Dispatcher(eventEmitter) {

    internal val baseKey = HybridListenerKey("state", "LiveSummaryStore", "", liveID, null)

    override fun dispatchCurrentState(key: HybridListenerKey) {
        val s = LiveSummaryStore.create(liveID).liveSummaryState
        // Any key name other than summaryData dispatches nothing.
        when (key.name) {
            "summaryData" -> dispatchEvent(key, mapOf("summaryData" to sharedGson.toJson(s.summaryData.value)))
        }
    }

    override fun startObserving() {
        observerScope.launch(Dispatchers.Main) {
            LiveSummaryStore.create(liveID).liveSummaryState.summaryData.collect { summaryData ->
                val key = baseKey.copy(name = "summaryData")
                dispatchEvent(key, mapOf("summaryData" to sharedGson.toJson(summaryData)))
            }
        }
    }

    override fun stopObserving() {
        // No listener is registered here, so stopping only clears keys.
        keys.clear()
    }
}
