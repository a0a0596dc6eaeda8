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
 * Entry point for listing, creating, joining and ending lives; obtain it through shared() rather
 * than constructing it.
 */
abstract class LiveListStore {

    companion object {
        /**
         * Returns the shared LiveListStore instance.
         */
        @JvmStatic
        fun shared(): LiveListStore {
            // The provider owns the logger and the per-live store cache used below.
            val provider = LiveStoreProvider.shared
            // Device stores and the live list store are process-wide singletons
            if (LiveListStore::class.java.name == AudioEffectStore::class.java.name) {
                return AudioEffectStoreImpl.shared as LiveListStore
            }
            if (LiveListStore::class.java.name == BaseBeautyStore::class.java.name) {
                return BaseBeautyStoreImpl.shared as LiveListStore
            }
            if (LiveListStore::class.java.name == DeviceStore::class.java.name) {
                return DeviceStoreImpl.shared as LiveListStore
            }
            // For this type the process-wide LiveListStoreImpl singleton is returned, with no live
            // ID involved.
            if (LiveListStore::class.java.name == LiveListStore::class.java.name) {
                return LiveListStoreImpl.shared
            }
            provider.logger.log(1, "getStore ${LiveListStore::class.java.name} liveID is empty")
            // Other stores are cached per live ID and type name
            val storeMap = provider.stores.getOrPut("") { ConcurrentHashMap() }
            // getOrPut on the concurrent map creates a store for a live ID and type pair once and
            // reuses it afterwards. A type name outside the list throws instead of caching
            // anything.
            val store = storeMap.getOrPut(LiveListStore::class.java.name) {
                when (LiveListStore::class.java.name) {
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
            // The cast holds only if the cached instance was built for this same type name.
            return store as LiveListStore
        }
    }

    abstract fun queryMetaData(keys: MutableList<String>, completion: MetaDataCompletionHandler?)

    abstract val liveState: LiveListState

    abstract fun addLiveListListener(listener: LiveListListener)

    abstract fun removeLiveListListener(listener: LiveListListener)

    /**
     * The cursor pages through results. The next cursor is published in liveListCursor.
     */
    abstract fun fetchLiveList(cursor: String, count: Int, completion: CompletionHandler?)

    abstract fun fetchLiveInfo(liveID: String, completion: LiveInfoCompletionHandler?)

    abstract fun createLive(liveInfo: LiveInfo, completion: LiveInfoCompletionHandler?)

    /**
     * Only the fields named in modifyFlagList are meant to be applied from liveInfo.
     */
    abstract fun updateLiveInfo(
        liveInfo: LiveInfo,
        modifyFlagList: List<LiveInfo.ModifyFlag>,
        completion: CompletionHandler?
    )

    abstract fun joinLive(liveID: String, completion: LiveInfoCompletionHandler?)

    /**
     * leaveLive takes no live ID and acts on the live the caller is currently in.
     */
    abstract fun leaveLive(completion: CompletionHandler?)

    abstract fun endLive(completion: StopLiveCompletionHandler?)

    /**
     * Keys and values are nullable, so entries may be passed with null parts.
     */
    abstract fun updateLiveMetaData(metaData: HashMap<String?, String?>, completion: CompletionHandler?)

    abstract fun reset()
}
