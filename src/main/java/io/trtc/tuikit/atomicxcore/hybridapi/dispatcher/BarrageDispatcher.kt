/*
 * Forwards the barrage message list of one live room to a hybrid layer as events. startObserving
 * collects the message list of the store returned by BarrageStore.create for liveID on the main
 * dispatcher, and dispatchCurrentState sends the list's current value for a messageList key; both
 * encode the list with the shared Gson instance, so the payload is a JSON string.
 */
package io.trtc.tuikit.atomicxcore.hybridapi.dispatcher

import io.trtc.tuikit.atomicxcore.api.barrage.BarrageStore
import io.trtc.tuikit.atomicxcore.hybridapi.bridge.HybridListenerKey
import io.trtc.tuikit.atomicxcore.hybridapi.json.sharedGson
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

private const val TAG = "BarrageDispatcher"

internal class BarrageDispatcher(
    private val liveID: String,
    eventEmitter: (String, String) -> Unit
) : Dispatcher(eventEmitter) {

    // Template key; each observed property is dispatched with its own name
    private val baseKey = HybridListenerKey("state", "BarrageStore", "", liveID, null)

    override fun startObserving() {
        observerScope.launch(Dispatchers.Main) {
            BarrageStore.create(liveID).barrageState.messageList.collect { list ->
                dispatchEvent(baseKey.copy(name = "messageList"), mapOf("messageList" to sharedGson.toJson(list)))
            }
        }
    }

    override fun stopObserving() {
        keys.clear()
    }

    override fun dispatchCurrentState(key: HybridListenerKey) {
        val state = BarrageStore.create(liveID).barrageState
        // Any key name other than messageList dispatches nothing.
        when (key.name) {
            "messageList" -> {
                dispatchEvent(key, mapOf("messageList" to sharedGson.toJson(state.messageList.value)))
            }
        }
    }
}
