/*
 * Hands out the state stores of a live room: the audio-effect, beauty, device and live-list kinds
 * come from process-wide instances, while every other supported kind is made once per liveID and
 * kept in a two-level map until that live is released. getStore is the general lookup path.
 * enterLive repeats getStore's steps inline under the same keys, so both paths share one instance
 * per live and kind, and calls onBeforeEnterLive on each of the nine per-live stores that listens.
 * notifyLiveInfoUpdated only reaches stores already kept, so it matters between getStore or
 * enterLive and releaseLive. releaseLive removes the live's stores, calls onLeaveLive on each,
 * then resets the shared beauty, audio-effect and device stores.
 */
package io.trtc.tuikit.atomicxcore.impl.live

import io.trtc.tuikit.atomicxcore.api.barrage.BarrageStore
import io.trtc.tuikit.atomicxcore.api.device.AudioEffectStore
import io.trtc.tuikit.atomicxcore.api.device.BaseBeautyStore
import io.trtc.tuikit.atomicxcore.api.device.DeviceStore
import io.trtc.tuikit.atomicxcore.api.gift.GiftStore
import io.trtc.tuikit.atomicxcore.api.live.BattleStore
import io.trtc.tuikit.atomicxcore.api.live.CoGuestStore
import io.trtc.tuikit.atomicxcore.api.live.CoHostStore
import io.trtc.tuikit.atomicxcore.api.live.LikeStore
import io.trtc.tuikit.atomicxcore.api.live.LiveInfo
import io.trtc.tuikit.atomicxcore.api.live.LiveAudienceStore
import io.trtc.tuikit.atomicxcore.api.live.LiveListStore
import io.trtc.tuikit.atomicxcore.api.live.LiveSeatStore
import io.trtc.tuikit.atomicxcore.api.live.LiveSummaryStore
import io.trtc.tuikit.atomicxcore.api.view.LogFactory
import io.trtc.tuikit.atomicxcore.impl.barrage.BarrageStoreImpl
import io.trtc.tuikit.atomicxcore.impl.common.TuikitLogger
import io.trtc.tuikit.atomicxcore.impl.device.AudioEffectStoreImpl
import io.trtc.tuikit.atomicxcore.impl.device.BaseBeautyStoreImpl
import io.trtc.tuikit.atomicxcore.impl.device.DeviceStoreImpl
import io.trtc.tuikit.atomicxcore.impl.gift.GiftStoreImpl
import java.util.concurrent.ConcurrentHashMap

/**
 * The constructor is public, so each object made directly keeps its own store map and runs the
 * init block again; the shared one is reached through instance.
 */
class LiveStoreFactory {
    companion object {
        @JvmField
        val lazyInstance: Lazy<LiveStoreFactory> = lazy { LiveStoreFactory() }
        /**
         * Reading instance for the first time is what constructs the factory, and with it runs the
         * init block below.
         */
        val instance: LiveStoreFactory get() = lazyInstance.value
    }

    // Per-live stores, keyed by liveID and then by the store interface's class name
    private val storesByLiveId = ConcurrentHashMap<String, MutableMap<String, Any>>()
    /**
     * Created once per factory and handed out by getLogger; enterLive logs through it before each
     * per-live lookup.
     */
    private val logger = LogFactory.createLogger("StoreFactory", "file", "AtomicXCore-Live", "StoreFactory")

    /**
     * Runs once per constructed factory, so startAutoLogin is called the first time instance is
     * read, before this object hands out any store.
     */
    init {
        AutoLoginManager.startAutoLogin()
    }

    fun getLogger(): TuikitLogger {
        return logger
    }

    /**
     * Returns the backing map itself, so changes made through it are seen by getStore, enterLive
     * and releaseLive.
     */
    fun getStoresByLiveId(): ConcurrentHashMap<String, MutableMap<String, Any>> {
        return storesByLiveId
    }

    /**
     * The store of type T for liveID: the process-wide one for the device, beauty, audio-effect and
     * live-list stores, else the one kept for that live (made on first use).
     */
    inline fun <reified T> getStore(liveID: String): T = getStore(T::class.java, liveID)

    /**
     * Gets its result in two steps. A type whose class name matches one of the four shared
     * interfaces is answered at once from its process-wide instance, without reading or writing
     * the map and whatever the liveID. Any other type is looked up under liveID and then under its
     * class name, and it is built only when missing. The unchecked cast holds because each key is
     * only ever filled with the implementation built for that same name.
     */
    @Suppress("UNCHECKED_CAST")
    fun <T> getStore(clazz: Class<T>, liveID: String): T {
        // Matching is by Class.name, the fully qualified interface name, so callers must pass the
        // interface type. An implementation class such as GiftStoreImpl matches none of these
        // names and is rejected further down.
        when (clazz.name) {
            AudioEffectStore::class.java.name -> return AudioEffectStoreImpl.getInstance() as T
            BaseBeautyStore::class.java.name -> return BaseBeautyStoreImpl.getInstance() as T
            DeviceStore::class.java.name -> return DeviceStoreImpl.getInstance() as T
            // The live-list kind is served by LiveListStoreImpl.getDefaultLiveInfo(); the liveID
            // argument plays no part in it.
            LiveListStore::class.java.name -> return LiveListStoreImpl.getDefaultLiveInfo() as T
        }
        // Runs before the type is checked, so even an unsupported type leaves an empty map behind
        // for this liveID. With the ConcurrentMap form of getOrPut, a map already stored under
        // liveID is never replaced.
        val liveStores = storesByLiveId.getOrPut(liveID) { ConcurrentHashMap<String, Any>() }
        // Keyed by clazz.name. For example, getStore(GiftStore::class.java, "r1") stores a
        // GiftStoreImpl("r1") under the GiftStore interface name inside the "r1" map, and a second
        // call with the same arguments returns that same object instead of building another.
        return liveStores.getOrPut(clazz.name) {
            // Nine per-live kinds are supported, each built with the liveID it is kept under. Any
            // other type throws a plain Exception, and nothing is stored under its name.
            when (clazz.name) {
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
        } as T
    }

    /** Tells the stores kept for the live that it is entered, after the engine answered with its info. */
    fun notifyLiveInfoUpdated(liveInfo: LiveInfo) {
        // Reaches only stores already kept under liveInfo.liveID that implement LiveEventListener.
        // It creates none, so for a live never looked up, or already released, the call does
        // nothing.
        storesByLiveId[liveInfo.liveID]?.values?.forEach { (it as? LiveEventListener)?.onLiveInfoUpdated(liveInfo) }
    }

    // Fetches or creates every per-live store for liveID and notifies those that listen for live events
    fun enterLive(liveID: String) {
        // The when subject is the constant BattleStore interface name, which equals none of the
        // four shared names, so the else branch runs. The same holds for each of the nine blocks
        // in this method, each with its own interface.
        val battleStore: BattleStore = when (BattleStore::class.java.name) {
            AudioEffectStore::class.java.name -> AudioEffectStoreImpl.getInstance() as BattleStore
            BaseBeautyStore::class.java.name -> BaseBeautyStoreImpl.getInstance() as BattleStore
            DeviceStore::class.java.name -> DeviceStoreImpl.getInstance() as BattleStore
            LiveListStore::class.java.name -> LiveListStoreImpl.getDefaultLiveInfo() as BattleStore
            else -> {
                // Logged on every call before the lookup, whether or not the store already exists.
                getLogger().info("getStore ${BattleStore::class.java.name} liveID is empty")
                val storesMap = getStoresByLiveId()
                // Same two-level lookup as getStore under the same keys. A store created here is
                // the one later getStore calls for this liveID return, and one fetched earlier
                // through getStore is reused here.
                val liveStores = storesMap.getOrPut(liveID) {
                    ConcurrentHashMap<String, Any>()
                }
                val key = BattleStore::class.java.name
                liveStores.getOrPut(key) {
                    // The inner subject is BattleStore's name too, so BattleStoreImpl(liveID) is
                    // built only when no battle store is kept yet for this live.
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
                        else -> { throw Exception("type is not supported") }
                    }
                } as BattleStore
            }
        }
        (battleStore as? LiveEventListener)?.onBeforeEnterLive(liveID)
        // Each kind is notified right after its own lookup, in the order battle, co-guest,
        // co-host, seat, barrage, gift, like, audience, summary. A store notified early may find
        // later kinds of this live not yet created, unless they were fetched before.
        val coGuestStore: CoGuestStore = when (CoGuestStore::class.java.name) {
            AudioEffectStore::class.java.name -> AudioEffectStoreImpl.getInstance() as CoGuestStore
            BaseBeautyStore::class.java.name -> BaseBeautyStoreImpl.getInstance() as CoGuestStore
            DeviceStore::class.java.name -> DeviceStoreImpl.getInstance() as CoGuestStore
            LiveListStore::class.java.name -> LiveListStoreImpl.getDefaultLiveInfo() as CoGuestStore
            else -> {
                getLogger().info("getStore ${CoGuestStore::class.java.name} liveID is empty")
                val storesMap = getStoresByLiveId()
                val liveStores = storesMap.getOrPut(liveID) {
                    ConcurrentHashMap<String, Any>()
                }
                val key = CoGuestStore::class.java.name
                liveStores.getOrPut(key) {
                    when (CoGuestStore::class.java.name) {
                        BarrageStore::class.java.name -> BarrageStoreImpl(liveID)
                        BattleStore::class.java.name -> BattleStoreImpl(liveID)
                        CoGuestStore::class.java.name -> CoGuestStoreImpl(liveID)
                        CoHostStore::class.java.name -> CoHostStoreImpl(liveID)
                        GiftStore::class.java.name -> GiftStoreImpl(liveID)
                        LikeStore::class.java.name -> LikeStoreImpl(liveID)
                        LiveAudienceStore::class.java.name -> LiveAudienceStoreImpl(liveID)
                        LiveSeatStore::class.java.name -> LiveSeatStoreImpl(liveID)
                        LiveSummaryStore::class.java.name -> LiveSummaryStoreImpl(liveID)
                        else -> { throw Exception("type is not supported") }
                    }
                } as CoGuestStore
            }
        }
        (coGuestStore as? LiveEventListener)?.onBeforeEnterLive(liveID)
        // Calling enterLive again for a liveID that is still kept reuses every store, so each
        // listener gets onBeforeEnterLive a second time on the same instance.
        val coHostStore: CoHostStore = when (CoHostStore::class.java.name) {
            AudioEffectStore::class.java.name -> AudioEffectStoreImpl.getInstance() as CoHostStore
            BaseBeautyStore::class.java.name -> BaseBeautyStoreImpl.getInstance() as CoHostStore
            DeviceStore::class.java.name -> DeviceStoreImpl.getInstance() as CoHostStore
            LiveListStore::class.java.name -> LiveListStoreImpl.getDefaultLiveInfo() as CoHostStore
            else -> {
                getLogger().info("getStore ${CoHostStore::class.java.name} liveID is empty")
                val storesMap = getStoresByLiveId()
                val liveStores = storesMap.getOrPut(liveID) {
                    ConcurrentHashMap<String, Any>()
                }
                val key = CoHostStore::class.java.name
                // For CoHostStore, the matching branch below builds a CoHostStoreImpl.
                liveStores.getOrPut(key) {
                    when (CoHostStore::class.java.name) {
                        BarrageStore::class.java.name -> BarrageStoreImpl(liveID)
                        BattleStore::class.java.name -> BattleStoreImpl(liveID)
                        CoGuestStore::class.java.name -> CoGuestStoreImpl(liveID)
                        CoHostStore::class.java.name -> CoHostStoreImpl(liveID)
                        GiftStore::class.java.name -> GiftStoreImpl(liveID)
                        LikeStore::class.java.name -> LikeStoreImpl(liveID)
                        LiveAudienceStore::class.java.name -> LiveAudienceStoreImpl(liveID)
                        LiveSeatStore::class.java.name -> LiveSeatStoreImpl(liveID)
                        LiveSummaryStore::class.java.name -> LiveSummaryStoreImpl(liveID)
                        else -> { throw Exception("type is not supported") }
                    }
                } as CoHostStore
            }
        }
        (coHostStore as? LiveEventListener)?.onBeforeEnterLive(liveID)
        // As in the blocks above, the outer when falls to else, and the inner one builds
        // LiveSeatStoreImpl(liveID) only if this live has no seat store yet.
        val liveSeatStore: LiveSeatStore = when (LiveSeatStore::class.java.name) {
            AudioEffectStore::class.java.name -> AudioEffectStoreImpl.getInstance() as LiveSeatStore
            BaseBeautyStore::class.java.name -> BaseBeautyStoreImpl.getInstance() as LiveSeatStore
            DeviceStore::class.java.name -> DeviceStoreImpl.getInstance() as LiveSeatStore
            LiveListStore::class.java.name -> LiveListStoreImpl.getDefaultLiveInfo() as LiveSeatStore
            else -> {
                getLogger().info("getStore ${LiveSeatStore::class.java.name} liveID is empty")
                val storesMap = getStoresByLiveId()
                val liveStores = storesMap.getOrPut(liveID) {
                    ConcurrentHashMap<String, Any>()
                }
                val key = LiveSeatStore::class.java.name
                liveStores.getOrPut(key) {
                    when (LiveSeatStore::class.java.name) {
                        BarrageStore::class.java.name -> BarrageStoreImpl(liveID)
                        BattleStore::class.java.name -> BattleStoreImpl(liveID)
                        CoGuestStore::class.java.name -> CoGuestStoreImpl(liveID)
                        CoHostStore::class.java.name -> CoHostStoreImpl(liveID)
                        GiftStore::class.java.name -> GiftStoreImpl(liveID)
                        LikeStore::class.java.name -> LikeStoreImpl(liveID)
                        LiveAudienceStore::class.java.name -> LiveAudienceStoreImpl(liveID)
                        LiveSeatStore::class.java.name -> LiveSeatStoreImpl(liveID)
                        LiveSummaryStore::class.java.name -> LiveSummaryStoreImpl(liveID)
                        else -> { throw Exception("type is not supported") }
                    }
                } as LiveSeatStore
            }
        }
        (liveSeatStore as? LiveEventListener)?.onBeforeEnterLive(liveID)
        // The barrage and gift stores come from other packages but are kept in the same per-live
        // map and notified in the same way as the live-package stores.
        val barrageStore: BarrageStore = when (BarrageStore::class.java.name) {
            AudioEffectStore::class.java.name -> AudioEffectStoreImpl.getInstance() as BarrageStore
            BaseBeautyStore::class.java.name -> BaseBeautyStoreImpl.getInstance() as BarrageStore
            DeviceStore::class.java.name -> DeviceStoreImpl.getInstance() as BarrageStore
            LiveListStore::class.java.name -> LiveListStoreImpl.getDefaultLiveInfo() as BarrageStore
            else -> {
                getLogger().info("getStore ${BarrageStore::class.java.name} liveID is empty")
                val storesMap = getStoresByLiveId()
                val liveStores = storesMap.getOrPut(liveID) {
                    ConcurrentHashMap<String, Any>()
                }
                val key = BarrageStore::class.java.name
                liveStores.getOrPut(key) {
                    when (BarrageStore::class.java.name) {
                        BarrageStore::class.java.name -> BarrageStoreImpl(liveID)
                        BattleStore::class.java.name -> BattleStoreImpl(liveID)
                        CoGuestStore::class.java.name -> CoGuestStoreImpl(liveID)
                        CoHostStore::class.java.name -> CoHostStoreImpl(liveID)
                        GiftStore::class.java.name -> GiftStoreImpl(liveID)
                        LikeStore::class.java.name -> LikeStoreImpl(liveID)
                        LiveAudienceStore::class.java.name -> LiveAudienceStoreImpl(liveID)
                        LiveSeatStore::class.java.name -> LiveSeatStoreImpl(liveID)
                        LiveSummaryStore::class.java.name -> LiveSummaryStoreImpl(liveID)
                        else -> { throw Exception("type is not supported") }
                    }
                } as BarrageStore
            }
        }
        (barrageStore as? LiveEventListener)?.onBeforeEnterLive(liveID)
        val giftStore: GiftStore = when (GiftStore::class.java.name) {
            AudioEffectStore::class.java.name -> AudioEffectStoreImpl.getInstance() as GiftStore
            BaseBeautyStore::class.java.name -> BaseBeautyStoreImpl.getInstance() as GiftStore
            DeviceStore::class.java.name -> DeviceStoreImpl.getInstance() as GiftStore
            LiveListStore::class.java.name -> LiveListStoreImpl.getDefaultLiveInfo() as GiftStore
            else -> {
                getLogger().info("getStore ${GiftStore::class.java.name} liveID is empty")
                val storesMap = getStoresByLiveId()
                val liveStores = storesMap.getOrPut(liveID) {
                    ConcurrentHashMap<String, Any>()
                }
                val key = GiftStore::class.java.name
                liveStores.getOrPut(key) {
                    when (GiftStore::class.java.name) {
                        BarrageStore::class.java.name -> BarrageStoreImpl(liveID)
                        BattleStore::class.java.name -> BattleStoreImpl(liveID)
                        CoGuestStore::class.java.name -> CoGuestStoreImpl(liveID)
                        CoHostStore::class.java.name -> CoHostStoreImpl(liveID)
                        GiftStore::class.java.name -> GiftStoreImpl(liveID)
                        LikeStore::class.java.name -> LikeStoreImpl(liveID)
                        LiveAudienceStore::class.java.name -> LiveAudienceStoreImpl(liveID)
                        LiveSeatStore::class.java.name -> LiveSeatStoreImpl(liveID)
                        LiveSummaryStore::class.java.name -> LiveSummaryStoreImpl(liveID)
                        else -> { throw Exception("type is not supported") }
                    }
                } as GiftStore
            }
        }
        (giftStore as? LiveEventListener)?.onBeforeEnterLive(liveID)
        // A store that does not implement LiveEventListener is still created and kept; the as?
        // cast only skips its notification.
        val likeStore: LikeStore = when (LikeStore::class.java.name) {
            AudioEffectStore::class.java.name -> AudioEffectStoreImpl.getInstance() as LikeStore
            BaseBeautyStore::class.java.name -> BaseBeautyStoreImpl.getInstance() as LikeStore
            DeviceStore::class.java.name -> DeviceStoreImpl.getInstance() as LikeStore
            LiveListStore::class.java.name -> LiveListStoreImpl.getDefaultLiveInfo() as LikeStore
            else -> {
                getLogger().info("getStore ${LikeStore::class.java.name} liveID is empty")
                val storesMap = getStoresByLiveId()
                val liveStores = storesMap.getOrPut(liveID) {
                    ConcurrentHashMap<String, Any>()
                }
                val key = LikeStore::class.java.name
                liveStores.getOrPut(key) {
                    when (LikeStore::class.java.name) {
                        BarrageStore::class.java.name -> BarrageStoreImpl(liveID)
                        BattleStore::class.java.name -> BattleStoreImpl(liveID)
                        CoGuestStore::class.java.name -> CoGuestStoreImpl(liveID)
                        CoHostStore::class.java.name -> CoHostStoreImpl(liveID)
                        GiftStore::class.java.name -> GiftStoreImpl(liveID)
                        LikeStore::class.java.name -> LikeStoreImpl(liveID)
                        LiveAudienceStore::class.java.name -> LiveAudienceStoreImpl(liveID)
                        LiveSeatStore::class.java.name -> LiveSeatStoreImpl(liveID)
                        LiveSummaryStore::class.java.name -> LiveSummaryStoreImpl(liveID)
                        else -> { throw Exception("type is not supported") }
                    }
                } as LikeStore
            }
        }
        (likeStore as? LiveEventListener)?.onBeforeEnterLive(liveID)
        // The audience store is looked up after the like store, so its onBeforeEnterLive sees
        // every kind listed earlier already in this live's map.
        val liveAudienceStore: LiveAudienceStore = when (LiveAudienceStore::class.java.name) {
            AudioEffectStore::class.java.name -> AudioEffectStoreImpl.getInstance() as LiveAudienceStore
            BaseBeautyStore::class.java.name -> BaseBeautyStoreImpl.getInstance() as LiveAudienceStore
            DeviceStore::class.java.name -> DeviceStoreImpl.getInstance() as LiveAudienceStore
            LiveListStore::class.java.name -> LiveListStoreImpl.getDefaultLiveInfo() as LiveAudienceStore
            else -> {
                getLogger().info("getStore ${LiveAudienceStore::class.java.name} liveID is empty")
                val storesMap = getStoresByLiveId()
                val liveStores = storesMap.getOrPut(liveID) {
                    ConcurrentHashMap<String, Any>()
                }
                val key = LiveAudienceStore::class.java.name
                liveStores.getOrPut(key) {
                    when (LiveAudienceStore::class.java.name) {
                        BarrageStore::class.java.name -> BarrageStoreImpl(liveID)
                        BattleStore::class.java.name -> BattleStoreImpl(liveID)
                        CoGuestStore::class.java.name -> CoGuestStoreImpl(liveID)
                        CoHostStore::class.java.name -> CoHostStoreImpl(liveID)
                        GiftStore::class.java.name -> GiftStoreImpl(liveID)
                        LikeStore::class.java.name -> LikeStoreImpl(liveID)
                        LiveAudienceStore::class.java.name -> LiveAudienceStoreImpl(liveID)
                        LiveSeatStore::class.java.name -> LiveSeatStoreImpl(liveID)
                        LiveSummaryStore::class.java.name -> LiveSummaryStoreImpl(liveID)
                        else -> { throw Exception("type is not supported") }
                    }
                } as LiveAudienceStore
            }
        }
        (liveAudienceStore as? LiveEventListener)?.onBeforeEnterLive(liveID)
        // Summary is the last kind set up, so when its onBeforeEnterLive runs, all nine per-live
        // stores for liveID exist in the map.
        val liveSummaryStore: LiveSummaryStore = when (LiveSummaryStore::class.java.name) {
            AudioEffectStore::class.java.name -> AudioEffectStoreImpl.getInstance() as LiveSummaryStore
            BaseBeautyStore::class.java.name -> BaseBeautyStoreImpl.getInstance() as LiveSummaryStore
            DeviceStore::class.java.name -> DeviceStoreImpl.getInstance() as LiveSummaryStore
            LiveListStore::class.java.name -> LiveListStoreImpl.getDefaultLiveInfo() as LiveSummaryStore
            else -> {
                getLogger().info("getStore ${LiveSummaryStore::class.java.name} liveID is empty")
                val storesMap = getStoresByLiveId()
                val liveStores = storesMap.getOrPut(liveID) {
                    ConcurrentHashMap<String, Any>()
                }
                val key = LiveSummaryStore::class.java.name
                liveStores.getOrPut(key) {
                    when (LiveSummaryStore::class.java.name) {
                        BarrageStore::class.java.name -> BarrageStoreImpl(liveID)
                        BattleStore::class.java.name -> BattleStoreImpl(liveID)
                        CoGuestStore::class.java.name -> CoGuestStoreImpl(liveID)
                        CoHostStore::class.java.name -> CoHostStoreImpl(liveID)
                        GiftStore::class.java.name -> GiftStoreImpl(liveID)
                        LikeStore::class.java.name -> LikeStoreImpl(liveID)
                        LiveAudienceStore::class.java.name -> LiveAudienceStoreImpl(liveID)
                        LiveSeatStore::class.java.name -> LiveSeatStoreImpl(liveID)
                        LiveSummaryStore::class.java.name -> LiveSummaryStoreImpl(liveID)
                        else -> { throw Exception("type is not supported") }
                    }
                } as LiveSummaryStore
            }
        }
        (liveSummaryStore as? LiveEventListener)?.onBeforeEnterLive(liveID)
    }

    // Drops the stores kept for liveID and resets the shared device stores
    fun releaseLive(liveID: String) {
        // The entry is removed before any callback runs, so a getStore for this liveID made from
        // inside onLeaveLive starts a new, empty map. A hard cast is applied to each removed
        // store, so every store kept for a live has to implement LiveEventListener. When liveID
        // has no entry, nothing is notified, but the resets below still run.
        storesByLiveId.remove(liveID)?.values?.forEach { any: Any -> (any as LiveEventListener).onLeaveLive(liveID) }
        // The subject is the BaseBeautyStore name, which matches the second branch, so this yields
        // BaseBeautyStoreImpl.getInstance(), the same shared instance getStore returns for that
        // type.
        val baseBeautyStore: BaseBeautyStore = when (BaseBeautyStore::class.java.name) {
            AudioEffectStore::class.java.name -> AudioEffectStoreImpl.getInstance() as BaseBeautyStore
            BaseBeautyStore::class.java.name -> BaseBeautyStoreImpl.getInstance() as BaseBeautyStore
            DeviceStore::class.java.name -> DeviceStoreImpl.getInstance() as BaseBeautyStore
            LiveListStore::class.java.name -> LiveListStoreImpl.getDefaultLiveInfo() as BaseBeautyStore
            else -> {
                logger.log(1, "getStore ${BaseBeautyStore::class.java.name} liveID is empty")
                val liveStores = storesByLiveId.getOrPut("") {
                    ConcurrentHashMap<String, Any>()
                }
                val key = BaseBeautyStore::class.java.name
                liveStores.getOrPut(key) {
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
                        else -> { throw Exception("type is not supported") }
                    }
                } as BaseBeautyStore
            }
        }
        // The shared stores are reset on every releaseLive, for any liveID, so the settings they
        // hold are cleared even while stores of another live are still kept.
        baseBeautyStore.reset()
        // Matches its own first branch and yields AudioEffectStoreImpl.getInstance(), leaving the
        // per-live map untouched.
        val audioEffectStore: AudioEffectStore = when (AudioEffectStore::class.java.name) {
            AudioEffectStore::class.java.name -> AudioEffectStoreImpl.getInstance() as AudioEffectStore
            BaseBeautyStore::class.java.name -> BaseBeautyStoreImpl.getInstance() as AudioEffectStore
            DeviceStore::class.java.name -> DeviceStoreImpl.getInstance() as AudioEffectStore
            LiveListStore::class.java.name -> LiveListStoreImpl.getDefaultLiveInfo() as AudioEffectStore
            else -> {
                logger.log(1, "getStore ${AudioEffectStore::class.java.name} liveID is empty")
                val liveStores = storesByLiveId.getOrPut("") {
                    ConcurrentHashMap<String, Any>()
                }
                val key = AudioEffectStore::class.java.name
                liveStores.getOrPut(key) {
                    when (AudioEffectStore::class.java.name) {
                        BarrageStore::class.java.name -> BarrageStoreImpl("")
                        BattleStore::class.java.name -> BattleStoreImpl("")
                        CoGuestStore::class.java.name -> CoGuestStoreImpl("")
                        CoHostStore::class.java.name -> CoHostStoreImpl("")
                        GiftStore::class.java.name -> GiftStoreImpl("")
                        LikeStore::class.java.name -> LikeStoreImpl("")
                        LiveAudienceStore::class.java.name -> LiveAudienceStoreImpl("")
                        LiveSeatStore::class.java.name -> LiveSeatStoreImpl("")
                        LiveSummaryStore::class.java.name -> LiveSummaryStoreImpl("")
                        else -> { throw Exception("type is not supported") }
                    }
                } as AudioEffectStore
            }
        }
        // Reset after the beauty store and before the device store; all three resets come after
        // the per-live stores have received onLeaveLive.
        audioEffectStore.reset()
        // Matches the DeviceStore branch and yields DeviceStoreImpl.getInstance().
        val deviceStore: DeviceStore = when (DeviceStore::class.java.name) {
            AudioEffectStore::class.java.name -> AudioEffectStoreImpl.getInstance() as DeviceStore
            BaseBeautyStore::class.java.name -> BaseBeautyStoreImpl.getInstance() as DeviceStore
            DeviceStore::class.java.name -> DeviceStoreImpl.getInstance() as DeviceStore
            LiveListStore::class.java.name -> LiveListStoreImpl.getDefaultLiveInfo() as DeviceStore
            else -> {
                logger.log(1, "getStore ${DeviceStore::class.java.name} liveID is empty")
                val liveStores = storesByLiveId.getOrPut("") {
                    ConcurrentHashMap<String, Any>()
                }
                val key = DeviceStore::class.java.name
                liveStores.getOrPut(key) {
                    when (DeviceStore::class.java.name) {
                        BarrageStore::class.java.name -> BarrageStoreImpl("")
                        BattleStore::class.java.name -> BattleStoreImpl("")
                        CoGuestStore::class.java.name -> CoGuestStoreImpl("")
                        CoHostStore::class.java.name -> CoHostStoreImpl("")
                        GiftStore::class.java.name -> GiftStoreImpl("")
                        LikeStore::class.java.name -> LikeStoreImpl("")
                        LiveAudienceStore::class.java.name -> LiveAudienceStoreImpl("")
                        LiveSeatStore::class.java.name -> LiveSeatStoreImpl("")
                        LiveSummaryStore::class.java.name -> LiveSummaryStoreImpl("")
                        else -> { throw Exception("type is not supported") }
                    }
                } as DeviceStore
            }
        }
        // The factory object stays, so a later enterLive or getStore for the same liveID builds
        // fresh per-live stores while the shared instances are reused.
        deviceStore.reset()
    }
}
