package io.trtc.tuikit.atomicxcore.api.live

import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import io.trtc.tuikit.atomicxcore.api.barrage.BarrageStore
import io.trtc.tuikit.atomicxcore.api.device.AudioEffectStore
import io.trtc.tuikit.atomicxcore.api.device.BaseBeautyStore
import io.trtc.tuikit.atomicxcore.api.device.DeviceStore
import io.trtc.tuikit.atomicxcore.api.gift.GiftStore
import io.trtc.tuikit.atomicxcore.impl.barrage.BarrageStoreImpl
import io.trtc.tuikit.atomicxcore.impl.device.AudioEffectStoreHolder
import io.trtc.tuikit.atomicxcore.impl.device.BaseBeautyStoreHolder
import io.trtc.tuikit.atomicxcore.impl.device.DeviceStoreHolder
import io.trtc.tuikit.atomicxcore.impl.gift.GiftStoreImpl
import io.trtc.tuikit.atomicxcore.impl.live.BattleStoreImpl
import io.trtc.tuikit.atomicxcore.impl.live.CoGuestStoreImpl
import io.trtc.tuikit.atomicxcore.impl.live.CoHostStoreImpl
import io.trtc.tuikit.atomicxcore.impl.live.LikeStoreImpl
import io.trtc.tuikit.atomicxcore.impl.live.LiveAudienceStoreImpl
import io.trtc.tuikit.atomicxcore.impl.live.LiveListStoreHolder
import io.trtc.tuikit.atomicxcore.impl.live.LiveSeatStoreImpl
import io.trtc.tuikit.atomicxcore.impl.live.LiveStoreProvider
import io.trtc.tuikit.atomicxcore.impl.live.LiveSummaryStoreImpl
import java.util.concurrent.ConcurrentHashMap

abstract class LiveAudienceStore {

    abstract fun addLiveAudienceListener(listener: LiveAudienceListener)
    abstract fun removeLiveAudienceListener(listener: LiveAudienceListener)

    /**
     * LiveAudienceState data response
     */
    abstract val liveAudienceState: LiveAudienceState

    abstract fun fetchAudienceList(completion: CompletionHandler?)

    abstract fun disableSendMessage(userID: String, isDisable: Boolean, completion: CompletionHandler?)

    abstract fun kickUserOutOfRoom(userID: String, completion: CompletionHandler?)

    abstract fun setAdministrator(userID: String, completion: CompletionHandler?)

    abstract fun revokeAdministrator(userID: String, completion: CompletionHandler?)

    companion object {
        @JvmStatic
        fun create(liveID: String): LiveAudienceStore {
            val factory = LiveStoreProvider.getLiveStore()
            // Device and live list stores are shared instances, not bound to a live room
            if (LiveAudienceStore::class.java.name == AudioEffectStore::class.java.name) {
                return AudioEffectStoreHolder.getInstance() as LiveAudienceStore
            }
            if (LiveAudienceStore::class.java.name == BaseBeautyStore::class.java.name) {
                return BaseBeautyStoreHolder.getInstance() as LiveAudienceStore
            }
            if (LiveAudienceStore::class.java.name == DeviceStore::class.java.name) {
                return DeviceStoreHolder.getInstance() as LiveAudienceStore
            }
            if (LiveAudienceStore::class.java.name == LiveListStore::class.java.name) {
                return LiveListStoreHolder.getInstance() as LiveAudienceStore
            }
            // The log entry is written on every call, whatever the value of liveID.
            val logger = factory.logger
            logger.log(1, "getStore " + LiveAudienceStore::class.java.simpleName + " liveID is empty")
            // The per-room map is created on first use and kept in factory.stores, so every store
            // for the same liveID shares one map keyed by class name.
            val stores = factory.stores.getOrPut(liveID) { ConcurrentHashMap<String, Any>() } as MutableMap<String, Any>
            val key = LiveAudienceStore::class.java.name
            var store = stores[key]
            // The check and the insert are not one atomic step, so two threads that call create at
            // once can each build an instance, and the later write wins.
            if (store == null) {
                val name = LiveAudienceStore::class.java.name
                // The name always matches the LiveAudienceStore branch, so this builds a
                // LiveAudienceStoreImpl and the other branches are never taken here.
                store = when (name) {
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
                stores[key] = store
            }
            // Repeated calls with the same liveID return the same cached instance until its entry
            // is taken out of factory.stores.
            return store as LiveAudienceStore
        }
    }
}
