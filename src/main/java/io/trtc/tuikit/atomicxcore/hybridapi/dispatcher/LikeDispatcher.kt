/*
 * Bridges the like state of one live room, chosen by liveID, to a hybrid layer. It sends the
 * current total like count on request, every later change of that count through a collector on the
 * main dispatcher, and each received-likes message through a registered listener. Every event
 * copies baseKey with its own name, and listener events also switch type to "listener".
 * startObserving keeps the listener so that stopObserving can remove that same instance.
 */
package io.trtc.tuikit.atomicxcore.hybridapi.dispatcher

import io.trtc.tuikit.atomicxcore.api.live.LikeListener
import io.trtc.tuikit.atomicxcore.api.live.LikeStore
import io.trtc.tuikit.atomicxcore.api.live.LiveUserInfo
import io.trtc.tuikit.atomicxcore.hybridapi.bridge.HybridListenerKey
import io.trtc.tuikit.atomicxcore.hybridapi.json.sharedGson
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

private const val TAG = "LikeDispatcher"

/**
 * LikeStore 分发器
 */
class LikeDispatcher(
    private val liveID: String,
    eventEmitter: (eventID: String, jsonData: String) -> Unit
) : Dispatcher(eventEmitter) {

    private var eventListener: LikeListener? = null

    /**
     * Template key with an empty name, scoped by type "state", store "LikeStore" and this liveID.
     */
    val baseKey = HybridListenerKey(
        "state",
        "LikeStore",
        "",
        liveID,
        null
    )

    override fun dispatchCurrentState(key: HybridListenerKey) {
        val store = LikeStore.create(liveID)
        val state = store.likeState

        when (key.name) {
            "totalLikeCount" -> dispatchEvent(key, mapOf("totalLikeCount" to state.totalLikeCount.value))
        }
    }

    override fun startObserving() {
        // observe totalLikeCount
        observerScope.launch(Dispatchers.Main) {
            LikeStore.create(liveID).likeState.totalLikeCount.collect { count ->
                val key = baseKey.copy(name = "totalLikeCount")
                dispatchEvent(key, mapOf("totalLikeCount" to count))
            }
        }

        // register listener
        val listener = object : LikeListener() {
            override fun onReceiveLikesMessage(liveID: String, totalLikesReceived: Long, sender: LiveUserInfo) {
                val key = baseKey.copy(type = "listener", name = "onReceiveLikesMessage")
                // The sender is serialized to a JSON string, so it arrives as a nested string
                // inside the event data rather than as an object.
                val senderJson: String = sharedGson.toJson(sender)
                val data = mapOf(
                    "liveID" to liveID,
                    "totalLikesReceived" to totalLikesReceived,
                    "sender" to senderJson
                )
                dispatchEvent(key, data)
            }
        }
        eventListener = listener
        LikeStore.create(liveID).addLikeListener(listener)
    }

    override fun stopObserving() {
        // This runs only while a listener is stored, so a second call removes nothing.
        eventListener?.let { listener ->
            LikeStore.create(liveID).removeLikeListener(listener)
            eventListener = null
        }
        keys.clear()
    }
}
