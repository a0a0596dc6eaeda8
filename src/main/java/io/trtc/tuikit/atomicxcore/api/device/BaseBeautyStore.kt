package io.trtc.tuikit.atomicxcore.api.device

import io.trtc.tuikit.atomicxcore.api.barrage.BarrageStore
import io.trtc.tuikit.atomicxcore.api.barrage.MessageFormat
import io.trtc.tuikit.atomicxcore.api.barrage.ClassKeys
import io.trtc.tuikit.atomicxcore.api.gift.GiftStore
import io.trtc.tuikit.atomicxcore.api.live.BattleStore
import io.trtc.tuikit.atomicxcore.api.live.CoGuestStore
import io.trtc.tuikit.atomicxcore.api.live.CoHostStore
import io.trtc.tuikit.atomicxcore.api.live.LikeStore
import io.trtc.tuikit.atomicxcore.api.live.LiveAudienceStore
import io.trtc.tuikit.atomicxcore.api.live.LiveListStore
import io.trtc.tuikit.atomicxcore.api.live.LiveSeatStore
import io.trtc.tuikit.atomicxcore.api.live.LiveSummaryStore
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
 * Obtain instances through shared(), which hands back one cached instance instead of building a
 * new store.
 */
abstract class BaseBeautyStore {
    abstract val baseBeautyState: BaseBeautyState

    abstract fun setSmoothLevel(smoothLevel: Float)

    abstract fun setWhitenessLevel(whitenessLevel: Float)

    abstract fun setRuddyLevel(ruddyLevel: Float)

    abstract fun reset()

    companion object {
        @JvmStatic
        fun shared(): BaseBeautyStore {
            val provider = LiveStoreProvider.instance
            when (BaseBeautyStore::class.java.name) {
                AudioEffectStore::class.java.name -> return AudioEffectStoreImpl.instance as BaseBeautyStore
                // This returns here, so the logging and map lookup below are not reached for this
                // class.
                BaseBeautyStore::class.java.name -> return BaseBeautyStoreImpl.instance
                DeviceStore::class.java.name -> return DeviceStoreImpl.instance as BaseBeautyStore
                LiveListStore::class.java.name -> return LiveListStoreImpl.instance as BaseBeautyStore
            }
            // Reached only when the class matched none of the singleton branches; it logs that no
            // live ID was given before falling back to the shared map.
            val logger = provider.logger
            logger.log(
                1,
                MessageFormat.buildMessage(
                    BaseBeautyStore::class.java, StringBuilder("getStore "), " liveID is empty", logger, "message"
                )
            )
            // Stores are kept per live ID; this lookup uses the empty live ID
            val stores = provider.storeMap.getOrPut("") { ConcurrentHashMap() }
            // The key is derived from the class, so repeated calls with the same class reuse one
            // entry in the empty-ID map.
            val key = ClassKeys.keyOf(stores, BaseBeautyStore::class.java, "getName(...)")
            // getOrPut builds a store only on the first lookup for this key; later calls return
            // the cached one.
            val store = stores.getOrPut(key) {
                when (BaseBeautyStore::class.java.name) {
                    BarrageStore::class.java.name -> BarrageStoreImpl("")
                    BattleStore::class.java.name -> BattleStoreImpl("")
                    CoGuestStore::class.java.name -> CoGuestStoreImpl("")
                    CoHostStore::class.java.name -> CoHostStoreImpl("")
                    GiftStore::class.java.name -> GiftStoreImpl("")
                    LikeStore::class.java.name -> LikeStoreImpl("")
                    LiveAudienceStore::class.java.name -> LiveAudienceStoreImpl("")
                    LiveSeatStore::class.java.name -> LiveSeatStoreImpl("")
                    LiveSummaryStore::class.java.name -> LiveSummaryStoreImpl("")
                    else -> throw Exception("type is not supported")
                }
            }
            // The unchecked cast fails at runtime if the cached entry is a different store type.
            return store as BaseBeautyStore
        }
    }
}
