/*
 * Routes listener registrations from the hybrid layer to event dispatchers. The choice depends on
 * the key's store name and, for room-scoped stores, its room ID. addListener and removeListener
 * try the same candidates in the same order: nine room-keyed maps, then the chat store manager,
 * then six single-instance dispatchers. Every dispatcher receives the one eventEmitter callback,
 * and a key naming none of these stores has no effect.
 */
package io.trtc.tuikit.atomicxcore.hybridapi.bridge

import io.trtc.tuikit.atomicxcore.hybridapi.dispatcher.AudioEffectDispatcher
import io.trtc.tuikit.atomicxcore.hybridapi.dispatcher.BarrageDispatcher
import io.trtc.tuikit.atomicxcore.hybridapi.dispatcher.BaseBeautyDispatcher
import io.trtc.tuikit.atomicxcore.hybridapi.dispatcher.BattleDispatcher
import io.trtc.tuikit.atomicxcore.hybridapi.dispatcher.CallDispatcher
import io.trtc.tuikit.atomicxcore.hybridapi.dispatcher.CoGuestDispatcher
import io.trtc.tuikit.atomicxcore.hybridapi.dispatcher.CoHostDispatcher
import io.trtc.tuikit.atomicxcore.hybridapi.dispatcher.DeviceDispatcher
import io.trtc.tuikit.atomicxcore.hybridapi.dispatcher.Dispatcher
import io.trtc.tuikit.atomicxcore.hybridapi.dispatcher.GiftDispatcher
import io.trtc.tuikit.atomicxcore.hybridapi.dispatcher.LikeDispatcher
import io.trtc.tuikit.atomicxcore.hybridapi.dispatcher.LiveAudienceDispatcher
import io.trtc.tuikit.atomicxcore.hybridapi.dispatcher.LiveListDispatcher
import io.trtc.tuikit.atomicxcore.hybridapi.dispatcher.LiveSeatDispatcher
import io.trtc.tuikit.atomicxcore.hybridapi.dispatcher.LiveSummaryDispatcher
import io.trtc.tuikit.atomicxcore.hybridapi.dispatcher.LoginDispatcher

/**
 * Starts with no dispatchers; each one is built only when the first key for its store, or its
 * room, arrives.
 */
internal class EventManager(
    private val chatStoreManager: ChatStoreManager,
    private val eventEmitter: (eventName: String, data: String) -> Unit
) {
    /**
     * Room-scoped dispatchers keyed by roomID, at most one per room per store. An entry lives from
     * the first add for that room until a removal leaves its dispatcher with no listeners.
     */
    private val likeDispatcherMap = mutableMapOf<String, LikeDispatcher>()
    private val giftDispatcherMap = mutableMapOf<String, GiftDispatcher>()
    private val battleDispatcherMap = mutableMapOf<String, BattleDispatcher>()
    private val coGuestDispatcherMap = mutableMapOf<String, CoGuestDispatcher>()
    private val coHostDispatcherMap = mutableMapOf<String, CoHostDispatcher>()
    private val liveAudienceDispatcherMap = mutableMapOf<String, LiveAudienceDispatcher>()
    private val liveSeatDispatcherMap = mutableMapOf<String, LiveSeatDispatcher>()
    private val liveSummaryDispatcherMap = mutableMapOf<String, LiveSummaryDispatcher>()
    private val barrageDispatcherMap = mutableMapOf<String, BarrageDispatcher>()

    /**
     * Dispatchers for stores not tied to a room; each stays null until a key for its store reaches
     * getStoreObserver, and is then kept for this manager's lifetime.
     */
    private var liveListDispatcher: LiveListDispatcher? = null
    private var deviceDispatcher: DeviceDispatcher? = null
    private var baseBeautyDispatcher: BaseBeautyDispatcher? = null
    private var audioEffectDispatcher: AudioEffectDispatcher? = null
    private var loginDispatcher: LoginDispatcher? = null
    private var callDispatcher: CallDispatcher? = null

    /**
     * Returns whether the key belongs to storeName; true tells the caller to stop, and false means
     * the next store should be tried.
     */
    private fun <T : Dispatcher> addListenerForMapStore(
        key: HybridListenerKey,
        storeName: String,
        map: MutableMap<String, T>,
        factory: (String) -> T
    ): Boolean {
        if (key.store != storeName) return false
        // A key for this store without a roomID counts as handled but registers nothing, so no
        // later branch sees it.
        val roomId = key.roomID ?: return true
        // getOrPut runs the factory only on a miss: for a GiftStore key with roomID "r1", the
        // first add builds GiftDispatcher("r1", eventEmitter) and later adds for "r1" reuse it.
        val dispatcher = map.getOrPut(roomId) { factory(roomId) }
        dispatcher.addListener(key)
        return true
    }

    /**
     * Returns the shared dispatcher for a room-independent store, creating it on first use, or
     * null for any other store name. Assigning back to the field in each branch keeps one instance
     * per store across calls.
     */
    private fun getStoreObserver(key: HybridListenerKey): Dispatcher? {
        return if (key.store == "LiveListStore") {
            liveListDispatcher = liveListDispatcher ?: LiveListDispatcher(eventEmitter)
            liveListDispatcher
        } else if (key.store == "DeviceStore") {
            deviceDispatcher = deviceDispatcher ?: DeviceDispatcher(eventEmitter)
            deviceDispatcher
        } else if (key.store == "BaseBeautyStore") {
            baseBeautyDispatcher = baseBeautyDispatcher ?: BaseBeautyDispatcher(eventEmitter)
            baseBeautyDispatcher
        } else if (key.store == "AudioEffectStore") {
            audioEffectDispatcher = audioEffectDispatcher ?: AudioEffectDispatcher(eventEmitter)
            audioEffectDispatcher
        } else if (key.store == "LoginStore") {
            loginDispatcher = loginDispatcher ?: LoginDispatcher(eventEmitter)
            loginDispatcher
        } else if (key.store == "CallStore") {
            callDispatcher = callDispatcher ?: CallDispatcher(eventEmitter)
            callDispatcher
        } else {
            null
        }
    }

    /**
     * Each helper returns true as soon as the store name matches, so at most one registration
     * happens per call.
     */
    fun addListener(key: HybridListenerKey) {
        if (addListenerForMapStore(key, "LikeStore", likeDispatcherMap) { LikeDispatcher(it, eventEmitter) }) return
        if (addListenerForMapStore(key, "GiftStore", giftDispatcherMap) { GiftDispatcher(it, eventEmitter) }) return
        if (addListenerForMapStore(key, "BattleStore", battleDispatcherMap) { BattleDispatcher(it, eventEmitter) }) return
        if (addListenerForMapStore(key, "CoGuestStore", coGuestDispatcherMap) { CoGuestDispatcher(it, eventEmitter) }) return
        if (addListenerForMapStore(key, "CoHostStore", coHostDispatcherMap) { CoHostDispatcher(it, eventEmitter) }) return
        if (addListenerForMapStore(key, "LiveAudienceStore", liveAudienceDispatcherMap) { LiveAudienceDispatcher(it, eventEmitter) }) return
        if (addListenerForMapStore(key, "LiveSeatStore", liveSeatDispatcherMap) { LiveSeatDispatcher(it, eventEmitter) }) return
        if (addListenerForMapStore(key, "LiveSummaryStore", liveSummaryDispatcherMap) { LiveSummaryDispatcher(it, eventEmitter) }) return
        if (addListenerForMapStore(key, "BarrageStore", barrageDispatcherMap) { BarrageDispatcher(it, eventEmitter) }) return
        // Chat store keys are handed off; the Boolean result decides whether the chat store
        // manager consumed the key.
        if (addListenerForChatStore(key)) return
        // Unknown store names end here with no registration and no error.
        val observer = getStoreObserver(key) ?: return
        observer.addListener(key)
    }

    private fun addListenerForChatStore(key: HybridListenerKey): Boolean {
        return chatStoreManager.addListenerForChatStore(key)
    }

    private fun removeListenerForChatStore(key: HybridListenerKey): Boolean {
        return chatStoreManager.removeListenerForChatStore(key)
    }

    /**
     * Counterpart of addListenerForMapStore: once the store name matches it returns true, even
     * when there was nothing to remove.
     */
    private fun <T : Dispatcher> removeListenerForMapStore(
        key: HybridListenerKey,
        storeName: String,
        map: MutableMap<String, T>
    ): Boolean {
        if (key.store != storeName) return false
        val roomId = key.roomID ?: return true
        // No dispatcher for this room means nothing was registered, so the key is consumed without
        // action.
        val dispatcher = map[roomId] ?: return true
        dispatcher.removeListener(key)
        // Dropping an empty dispatcher keeps the map from growing; a later add for the same room
        // gets a fresh one from the factory.
        if (!dispatcher.hasListeners()) map.remove(roomId)
        return true
    }

    /**
     * Walks the same store order as addListener, so a key reaches the same dispatcher that
     * registered it.
     */
    fun removeListener(key: HybridListenerKey) {
        if (removeListenerForMapStore(key, "LikeStore", likeDispatcherMap)) return
        if (removeListenerForMapStore(key, "GiftStore", giftDispatcherMap)) return
        if (removeListenerForMapStore(key, "BattleStore", battleDispatcherMap)) return
        if (removeListenerForMapStore(key, "CoGuestStore", coGuestDispatcherMap)) return
        if (removeListenerForMapStore(key, "CoHostStore", coHostDispatcherMap)) return
        if (removeListenerForMapStore(key, "LiveAudienceStore", liveAudienceDispatcherMap)) return
        if (removeListenerForMapStore(key, "LiveSeatStore", liveSeatDispatcherMap)) return
        if (removeListenerForMapStore(key, "LiveSummaryStore", liveSummaryDispatcherMap)) return
        if (removeListenerForMapStore(key, "BarrageStore", barrageDispatcherMap)) return
        if (removeListenerForChatStore(key)) return
        val observer = getStoreObserver(key) ?: return
        // Single-instance dispatchers stay in their fields after their last listener is removed;
        // only the room maps are pruned.
        observer.removeListener(key)
    }
}
