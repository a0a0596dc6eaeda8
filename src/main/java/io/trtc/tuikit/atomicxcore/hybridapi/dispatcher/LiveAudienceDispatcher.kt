/*
 * Relays one live room's audience state and events from LiveAudienceStore to the hybrid layer
 * through the inherited dispatchEvent. dispatchCurrentState answers a snapshot request for
 * audienceList or audienceCount. startObserving pushes later changes of both values and registers
 * a listener for join, leave and message-disable events. Each event's HybridListenerKey is copied
 * from baseKey, and stopObserving unregisters the listener and clears the inherited keys.
 */
package io.trtc.tuikit.atomicxcore.hybridapi.dispatcher

import io.trtc.tuikit.atomicxcore.api.live.LiveAudienceListener
import io.trtc.tuikit.atomicxcore.api.live.LiveAudienceStore
import io.trtc.tuikit.atomicxcore.api.live.LiveUserInfo
import io.trtc.tuikit.atomicxcore.hybridapi.bridge.HybridListenerKey
import io.trtc.tuikit.atomicxcore.hybridapi.json.sharedGson
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/// Dispatcher for [LiveAudienceStore].
///
/// Covers:
///   State:    audienceList, audienceCount
///   Listener: onAudienceJoined, onAudienceLeft, onAudienceMessageDisabled
class LiveAudienceDispatcher(
    private val liveID: String,
    eventEmitter: (id: String, namespaceKey: String) -> Unit,
) : Dispatcher(eventEmitter) {

    /**
     * Kept so stopObserving can remove the same instance it registered; null while not observing.
     */
    private var eventListener: LiveAudienceListener? = null

    /**
     * Template key for this room; each event copies it, changing name and, for listener events,
     * type.
     */
    private val baseKey = HybridListenerKey("state", "LiveAudienceStore", "", liveID, null)

    override fun dispatchCurrentState(key: HybridListenerKey) {
        // Reads the store's current values, so the caller gets a snapshot without waiting for a
        // change.
        val state = LiveAudienceStore.create(liveID).liveAudienceState
        // Other names dispatch nothing. The list goes out as a JSON string and the count as its
        // raw value, so a count of 3 becomes audienceCount to 3.
        when (key.name) {
            "audienceList" -> dispatchEvent(
                key,
                mapOf("audienceList" to sharedGson.toJson(state.audienceList.value))
            )
            "audienceCount" -> dispatchEvent(
                key,
                mapOf("audienceCount" to state.audienceCount.value)
            )
        }
    }

    override fun startObserving() {
        // Each flow gets its own coroutine because collect suspends while the flow emits, so one
        // coroutine would never reach the second flow.
        observerScope.launch(Dispatchers.Main) {
            LiveAudienceStore.create(liveID).liveAudienceState.audienceList.collect { list ->
                dispatchEvent(
                    key  = baseKey.copy(name = "audienceList"),
                    data = mapOf("audienceList" to sharedGson.toJson(list)),
                )
            }
        }
        observerScope.launch(Dispatchers.Main) {
            LiveAudienceStore.create(liveID).liveAudienceState.audienceCount.collect { count ->
                dispatchEvent(
                    key  = baseKey.copy(name = "audienceCount"),
                    data = mapOf("audienceCount" to count),
                )
            }
        }

        eventListener = object : LiveAudienceListener() {
            override fun onAudienceJoined(audience: LiveUserInfo) {
                dispatchEvent(
                    key  = baseKey.copy(
                        type = "listener",
                        name           = "onAudienceJoined",
                    ),
                    data = mapOf("audience" to sharedGson.toJson(audience)),
                )
            }
            override fun onAudienceLeft(audience: LiveUserInfo) {
                dispatchEvent(
                    key  = baseKey.copy(
                        type = "listener",
                        name           = "onAudienceLeft",
                    ),
                    data = mapOf("audience" to sharedGson.toJson(audience)),
                )
            }
            override fun onAudienceMessageDisabled(audience: LiveUserInfo, isDisable: Boolean) {
                dispatchEvent(
                    key  = baseKey.copy(
                        type = "listener",
                        name           = "onAudienceMessageDisabled",
                    ),
                    data = mapOf(
                        "audience"   to sharedGson.toJson(audience),
                        "isDisable"  to isDisable,
                    ),
                )
            }
        }
        // The !! cannot fail, as the listener was assigned just above.
        LiveAudienceStore.create(liveID).addLiveAudienceListener(eventListener!!)
    }

    override fun stopObserving() {
        // If no listener was registered, nothing is removed.
        eventListener?.let { LiveAudienceStore.create(liveID).removeLiveAudienceListener(it) }
        eventListener = null
        keys.clear()
    }
}
