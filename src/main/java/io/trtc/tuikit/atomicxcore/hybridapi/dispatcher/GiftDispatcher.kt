/*
 * Bridges one live room's gift store to hybrid events by turning its usable-gift list and incoming
 * gifts into keyed payloads passed to dispatchEvent. startObserving sets up both sources,
 * stopObserving detaches the gift listener and clears keys, and dispatchCurrentState replays the
 * latest gift list for a key on request.
 */
package io.trtc.tuikit.atomicxcore.hybridapi.dispatcher

import io.trtc.tuikit.atomicxcore.api.gift.Gift
import io.trtc.tuikit.atomicxcore.api.gift.GiftCategory
import io.trtc.tuikit.atomicxcore.api.gift.GiftListener
import io.trtc.tuikit.atomicxcore.api.gift.GiftStore
import io.trtc.tuikit.atomicxcore.api.live.LiveUserInfo
import io.trtc.tuikit.atomicxcore.hybridapi.bridge.HybridListenerKey
import io.trtc.tuikit.atomicxcore.hybridapi.json.sharedGson
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

private const val TAG = "GiftDispatcher"

/**
 * Dispatcher for [io.trtc.tuikit.atomicxcore.api.gift.GiftStore].
 * Routes to the store instance for [liveID].
 */
internal class GiftDispatcher(
    private val liveID: String,
    eventEmitter: (key: String, payloadJson: String) -> Unit,
) : Dispatcher(eventEmitter) {

    /**
     * Holds the exact listener object that was registered, so stopObserving can pass the same
     * instance to removeGiftListener.
     */
    private var eventListener: GiftListener? = null
    /**
     * Template key for this room; each event copies it and overrides only the name, plus the type
     * for listener callbacks.
     */
    private val baseKey = HybridListenerKey("state", "GiftStore", "", liveID, null)

    override fun startObserving() {
        // A StateFlow delivers its current value at once when collected, so the usable-gift list
        // is sent immediately and then again on each change.
        observerScope.launch(Dispatchers.Main) {
            GiftStore.create(liveID).giftState.usableGifts.collect { gifts: List<GiftCategory> ->
                dispatchEvent(baseKey.copy(name = "usableGifts"), mapOf("usableGifts" to sharedGson.toJson(gifts)))
            }
        }

        val listener = object : GiftListener() {
            // Here liveID is the callback parameter, which shadows the property, so the payload
            // carries the room ID the store reports.
            override fun onReceiveGift(liveID: String, gift: Gift, count: Int, sender: LiveUserInfo) {
                dispatchEvent(
                    baseKey.copy(type = "listener", name = "onReceiveGift"),
                    mapOf(
                        "liveID" to liveID,
                        "gift" to sharedGson.toJson(gift),
                        "count" to count,
                        "sender" to sharedGson.toJson(sender)
                    ),
                )
            }
        }
        eventListener = listener
        GiftStore.create(liveID).addGiftListener(listener)
    }

    override fun stopObserving() {
        eventListener?.let { GiftStore.create(liveID).removeGiftListener(it) }
        // Clearing the field makes a second stopObserving skip removal.
        eventListener = null
        keys.clear()
    }

    override fun dispatchCurrentState(key: HybridListenerKey) {
        val giftState = GiftStore.create(liveID).giftState
        // Only "usableGifts" is answered, and any other name sends nothing.
        when (key.name) {
            "usableGifts" -> {
                val gifts = giftState.usableGifts.value
                dispatchEvent(key, mapOf("usableGifts" to sharedGson.toJson(gifts)))
            }
        }
    }
}
