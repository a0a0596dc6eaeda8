package io.trtc.tuikit.atomicxcore.api.live

import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import io.trtc.tuikit.atomicxcore.api.barrage.BarrageStore
import io.trtc.tuikit.atomicxcore.api.device.AudioEffectStore
import io.trtc.tuikit.atomicxcore.api.device.BaseBeautyStore
import io.trtc.tuikit.atomicxcore.api.device.DeviceStore
import io.trtc.tuikit.atomicxcore.api.gift.GiftStore
import io.trtc.tuikit.atomicxcore.impl.barrage.BarrageStoreImpl
import io.trtc.tuikit.atomicxcore.impl.device.AudioEffectStoreImpl
import io.trtc.tuikit.atomicxcore.impl.device.BaseBeautyStoreImpl
import io.trtc.tuikit.atomicxcore.impl.device.DeviceStoreImpl
import io.trtc.tuikit.atomicxcore.impl.gift.GiftStoreImpl
import io.trtc.tuikit.atomicxcore.impl.live.BattleStoreImpl
import io.trtc.tuikit.atomicxcore.impl.live.CoGuestStoreImpl
import io.trtc.tuikit.atomicxcore.impl.live.CoHostStoreImpl
import io.trtc.tuikit.atomicxcore.impl.live.LikeStoreImpl
import io.trtc.tuikit.atomicxcore.impl.live.LiveAudienceStoreImpl
import io.trtc.tuikit.atomicxcore.impl.live.LiveListStoreImpl
import io.trtc.tuikit.atomicxcore.impl.live.LiveSeatStoreImpl
import io.trtc.tuikit.atomicxcore.impl.live.LiveStoreProvider
import io.trtc.tuikit.atomicxcore.impl.live.LiveSummaryStoreImpl

import java.util.concurrent.ConcurrentHashMap

/**
 * Instances come from create, which caches one store per liveID, so listeners and state are shared
 * by every caller using the same liveID.
 */
abstract class BattleStore {

    abstract val battleState: BattleState

    /**
     * Request PK
     *
     * @param config PK configuration
     * @param userIDList List of user IDs to invite to PK
     * @param timeout PK request timeout duration
     * @param completion Callback for PK request result
     */
    abstract fun requestBattle(
        config: BattleConfig,
        userIDList: List<String>,
        timeout: Int,
        completion: BattleRequestCallback
    )

    /**
     * Cancel PK request
     *
     * @param battleID Battle event unique identifier. Obtained from BattleInfo.battleID after requestBattle succeeds.
     * @param userIDList List of user IDs to cancel the request for
     * @param completion Callback indicating whether the operation was successful
     */
    abstract fun cancelBattleRequest(
        battleID: String,
        userIDList: List<String>,
        completion: CompletionHandler
    )

    /**
     * Accept PK request
     *
     * Used by the invitee after onBattleRequestReceived to accept the invitation.
     *
     * @param battleID Battle event unique identifier, as passed to onBattleRequestReceived.
     * @param completion Callback indicating whether the operation was successful
     */
    abstract fun acceptBattle(battleID: String, completion: CompletionHandler)

    /**
     * Reject PK request
     *
     * Used by the invitee after onBattleRequestReceived to reject the invitation.
     *
     * @param battleID Battle event unique identifier, as passed to onBattleRequestReceived.
     * @param completion Callback indicating whether the operation was successful
     */
    abstract fun rejectBattle(battleID: String, completion: CompletionHandler)

    /**
     * Exit PK
     *
     * @param battleID Battle event unique identifier. Obtained from BattleInfo.battleID after requestBattle succeeds.
     * @param completion Callback indicating whether the operation was successful
     */
    abstract fun exitBattle(battleID: String, completion: CompletionHandler)

    /**
     * Add BattleListener
     */
    abstract fun addBattleListener(listener: BattleListener)

    /**
     * Remove BattleListener
     */
    abstract fun removeBattleListener(listener: BattleListener)

    /**
     * Within create, BattleStore::class.java.name is a constant, so each name comparison has a
     * fixed outcome and only the BattleStore branch can be reached.
     */
    companion object {
        @JvmStatic
        fun create(liveID: String): BattleStore {
            // The provider supplies both the logger and the per-liveID store cache.
            val provider = LiveStoreProvider.shared
            // Device and live-list stores are process-wide singletons
            if (BattleStore::class.java.name == AudioEffectStore::class.java.name) {
                return AudioEffectStoreImpl.shared as BattleStore
            }
            if (BattleStore::class.java.name == BaseBeautyStore::class.java.name) {
                return BaseBeautyStoreImpl.shared as BattleStore
            }
            if (BattleStore::class.java.name == DeviceStore::class.java.name) {
                return DeviceStoreImpl.shared as BattleStore
            }
            if (BattleStore::class.java.name == LiveListStore::class.java.name) {
                return LiveListStoreImpl.shared as BattleStore
            }
            // This log line is written on every call, whether or not liveID is empty.
            provider.logger.log(1, "getStore ${BattleStore::class.java.name} liveID is empty")
            // Other stores are cached per liveID and per store type
            val liveStores = provider.storeMap.getOrPut(liveID) { ConcurrentHashMap() }
            // Stores are keyed by their class name, so each liveID holds at most one store of each
            // type.
            val key = BattleStore::class.java.name
            // The factory below runs only when the key is absent, so repeated calls with the same
            // liveID return the same instance. For example, two calls with liveID "a" return one
            // BattleStoreImpl.
            val store = liveStores.getOrPut(key) {
                // The branch is chosen by the fixed BattleStore name, so BattleStoreImpl is always
                // built here and the else throw is never reached.
                when (BattleStore::class.java.name) {
                    BarrageStore::class.java.name -> BarrageStoreImpl(liveID)
                    BattleStore::class.java.name -> BattleStoreImpl(liveID)
                    CoGuestStore::class.java.name -> CoGuestStoreImpl(liveID)
                    CoHostStore::class.java.name -> CoHostStoreImpl(liveID)
                    GiftStore::class.java.name -> GiftStoreImpl(liveID)
                    LikeStore::class.java.name -> LikeStoreImpl(liveID)
                    LiveAudienceStore::class.java.name -> LiveAudienceStoreImpl(liveID)
                    LiveSeatStore::class.java.name -> LiveSeatStoreImpl(liveID)
                    LiveSummaryStore::class.java.name -> LiveSummaryStoreImpl(liveID)
                    else -> throw Exception("type is not supported")
                }
            }
            // The cache holds values of several store types, so the value is cast back to
            // BattleStore. A key always maps to the type that matches it, so the cast holds.
            return store as BattleStore
        }
    }
}
