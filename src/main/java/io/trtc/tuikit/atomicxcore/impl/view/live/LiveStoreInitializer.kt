/*
 * Builds the stores of one live session and wires them to a state synchronizer, one store type at
 * a time: seat, co-guest, co-host, then battle. Each lookup checks the requested interface's class
 * name against four shared device and list store types, and reads a global holder when one
 * matches. Otherwise it logs through the provider's logger and looks the store up in a two-level
 * map keyed by liveId and then by a class key, creating the implementation on first use. Each
 * store's jobs are launched right after that store is resolved, before the next lookup starts. The
 * map belongs to LiveStoreProvider.liveStore, so later calls for the same liveId reuse the stores
 * created here.
 */
package io.trtc.tuikit.atomicxcore.impl.view.live

import io.trtc.tuikit.atomicxcore.api.barrage.BarrageStore
import io.trtc.tuikit.atomicxcore.api.barrage.ClassKeys
import io.trtc.tuikit.atomicxcore.api.barrage.MessageFormat
import io.trtc.tuikit.atomicxcore.api.device.AudioEffectStore
import io.trtc.tuikit.atomicxcore.api.device.BaseBeautyStore
import io.trtc.tuikit.atomicxcore.api.device.DeviceStore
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
import io.trtc.tuikit.atomicxcore.impl.device.DeviceStateStoreHolder
import io.trtc.tuikit.atomicxcore.impl.device.DeviceStoreHolder
import io.trtc.tuikit.atomicxcore.impl.device.DeviceStoreImpl
import io.trtc.tuikit.atomicxcore.impl.device.SettingsStoreHolder
import io.trtc.tuikit.atomicxcore.impl.gift.GiftStoreImpl
import io.trtc.tuikit.atomicxcore.impl.live.BattleStoreImpl
import io.trtc.tuikit.atomicxcore.impl.live.CoGuestStoreImpl
import io.trtc.tuikit.atomicxcore.impl.live.CoHostStoreImpl
import io.trtc.tuikit.atomicxcore.impl.live.CoreStoreProvider
import io.trtc.tuikit.atomicxcore.impl.live.LikeStoreImpl
import io.trtc.tuikit.atomicxcore.impl.live.LiveAudienceStoreImpl
import io.trtc.tuikit.atomicxcore.impl.live.LiveListStoreImpl
import io.trtc.tuikit.atomicxcore.impl.live.LiveSeatStoreImpl
import io.trtc.tuikit.atomicxcore.impl.live.LiveStoreFactory
import io.trtc.tuikit.atomicxcore.impl.live.LiveStoreProvider
import io.trtc.tuikit.atomicxcore.impl.live.LiveSummaryStoreImpl
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Resolves the seat, co-guest, co-host and battle stores of [liveId] and launches
 * the jobs that use them together with [presenter] in [scope].
 */
internal class LiveStoreInitializer(
    private val scope: CoroutineScope,
    private val liveId: String,
    private val presenter: LiveStateSynchronizer
) {
    /**
     * Runs four resolve-then-launch blocks in a fixed order and returns once the last job is
     * launched, without waiting for any job. If a lookup throws, the stores after it are never
     * resolved and their jobs are never launched. Jobs launched before the failure keep running in
     * scope.
     */
    fun initialize() {
        val instanceLazy = LiveStoreFactory.instanceLazy
        // The provider object supplies both the logger and the liveId-to-stores map used in the
        // per-live branch below; it is read again before each later lookup.
        val factory = LiveStoreProvider.liveStore
        // The branch is chosen by comparing fully-qualified class names. A match sends the lookup
        // to a process-wide holder instead of the per-live map, so a store found that way would
        // not depend on liveId.
        val stateStore: LiveSeatStore = if (LiveSeatStore::class.java.name == AudioEffectStore::class.java.name) {
            val instanceLazy2 = AudioEffectStoreImpl.instanceLazy
            val audioEffectStore = DeviceStoreHolder.deviceStore
            audioEffectStore as LiveSeatStore
        } else if (LiveSeatStore::class.java.name == BaseBeautyStore::class.java.name) {
            val instanceLazy3 = BaseBeautyStoreImpl.instanceLazy
            val beautyStore = SettingsStoreHolder.settingsStore
            beautyStore as LiveSeatStore
        } else if (LiveSeatStore::class.java.name == DeviceStore::class.java.name) {
            val instanceLazy4 = DeviceStoreImpl.instanceLazy
            val deviceStore = DeviceStateStoreHolder.deviceStateStore
            deviceStore as LiveSeatStore
        } else if (LiveSeatStore::class.java.name == LiveListStore::class.java.name) {
            val defaultLiveInfoLazy = LiveListStoreImpl.defaultLiveInfoLazy
            val liveListStore = CoreStoreProvider.coreStore
            liveListStore as LiveSeatStore
        } else {
            val cls = LiveSeatStore::class.java
            val logger = factory.logger
            // This entry is written at level 1 before every per-live lookup, whether or not the
            // store already exists in the map.
            logger.sendLog(
                level = 1,
                message = MessageFormat.format(cls, StringBuilder().append("getStore "), " liveID is empty", logger, "message")
            )
            val storesByLiveId = factory.storesByLiveId
            // The inner map for this liveId is created only the first time the liveId is seen. For
            // example, the first call with "room1" adds an empty ConcurrentHashMap under "room1",
            // and later lookups for "room1" get back that same map.
            val classMap: MutableMap<String, Any> = storesByLiveId.getOrPut(liveId) { ConcurrentHashMap() }
            // The key under which this store type is kept in the inner map is computed by
            // ClassKeys from the map and the class; the same inputs must give the same key, or
            // each call would create a new store.
            val key = ClassKeys.keyFor(classMap, LiveSeatStore::class.java, "getName(...)")
            // The creation block runs only when the key is absent. The first initialize for
            // "room1" builds a LiveSeatStoreImpl("room1") and stores it, and any later lookup with
            // the same liveId and key returns that instance unchanged.
            val resolved: Any = classMap.getOrPut(key) {
                val name = LiveSeatStore::class.java.name
                // The constructor is picked by matching the requested name against nine supported
                // store interfaces, and every implementation receives liveId, which ties it to
                // this session.
                if (name == BarrageStore::class.java.name) {
                    BarrageStoreImpl(liveId)
                } else if (name == BattleStore::class.java.name) {
                    BattleStoreImpl(liveId)
                } else if (name == CoGuestStore::class.java.name) {
                    CoGuestStoreImpl(liveId)
                } else if (name == CoHostStore::class.java.name) {
                    CoHostStoreImpl(liveId)
                } else if (name == GiftStore::class.java.name) {
                    GiftStoreImpl(liveId)
                } else if (name == LikeStore::class.java.name) {
                    LikeStoreImpl(liveId)
                } else if (name == LiveAudienceStore::class.java.name) {
                    LiveAudienceStoreImpl(liveId)
                } else if (name == LiveSeatStore::class.java.name) {
                    LiveSeatStoreImpl(liveId)
                } else if (name == LiveSummaryStore::class.java.name) {
                    LiveSummaryStoreImpl(liveId)
                } else {
                    // A type outside the nine listed names fails here. The exception leaves
                    // initialize, and the map gains no entry for the key.
                    throw Exception("type is not supported")
                }
            }
            // If the key already holds an object of another type, this cast throws
            // ClassCastException, which stops the rest of initialize.
            resolved as LiveSeatStore
        }
        // launch returns at once, so this job may start before the co-guest store below is
        // resolved; it is cancelled along with scope.
        scope.launch {
            SeatStoreCoroutine(presenter, stateStore)
        }
        // The provider is read again for this lookup, so the logger and map used here are whatever
        // it holds at this point.
        val factory2 = LiveStoreProvider.liveStore
        val coGuestStore: CoGuestStore = if (CoGuestStore::class.java.name == AudioEffectStore::class.java.name) {
            val instanceLazy5 = AudioEffectStoreImpl.instanceLazy
            val audioEffectStore = DeviceStoreHolder.deviceStore
            audioEffectStore as CoGuestStore
        } else if (CoGuestStore::class.java.name == BaseBeautyStore::class.java.name) {
            val instanceLazy6 = BaseBeautyStoreImpl.instanceLazy
            val beautyStore = SettingsStoreHolder.settingsStore
            beautyStore as CoGuestStore
        } else if (CoGuestStore::class.java.name == DeviceStore::class.java.name) {
            val instanceLazy7 = DeviceStoreImpl.instanceLazy
            val deviceStore = DeviceStateStoreHolder.deviceStateStore
            deviceStore as CoGuestStore
        } else if (CoGuestStore::class.java.name == LiveListStore::class.java.name) {
            val defaultLiveInfoLazy2 = LiveListStoreImpl.defaultLiveInfoLazy
            val liveListStore = CoreStoreProvider.coreStore
            liveListStore as CoGuestStore
        } else {
            val cls2 = CoGuestStore::class.java
            val logger2 = factory2.logger
            logger2.sendLog(
                level = 1,
                message = MessageFormat.format(cls2, StringBuilder().append("getStore "), " liveID is empty", logger2, "message")
            )
            val storesByLiveId2 = factory2.storesByLiveId
            // Because the seat lookup already ran for this liveId, this normally returns the inner
            // map created there, and the co-guest store is added beside the seat store.
            val classMap2: MutableMap<String, Any> = storesByLiveId2.getOrPut(liveId) { ConcurrentHashMap() }
            val key2 = ClassKeys.keyFor(classMap2, CoGuestStore::class.java, "getName(...)")
            // On a repeated initialize for the same liveId, the existing CoGuestStoreImpl is
            // returned and no constructor runs.
            val resolved2: Any = classMap2.getOrPut(key2) {
                val name2 = CoGuestStore::class.java.name
                if (name2 == BarrageStore::class.java.name) {
                    BarrageStoreImpl(liveId)
                } else if (name2 == BattleStore::class.java.name) {
                    BattleStoreImpl(liveId)
                } else if (name2 == CoGuestStore::class.java.name) {
                    CoGuestStoreImpl(liveId)
                } else if (name2 == CoHostStore::class.java.name) {
                    CoHostStoreImpl(liveId)
                } else if (name2 == GiftStore::class.java.name) {
                    GiftStoreImpl(liveId)
                } else if (name2 == LikeStore::class.java.name) {
                    LikeStoreImpl(liveId)
                } else if (name2 == LiveAudienceStore::class.java.name) {
                    LiveAudienceStoreImpl(liveId)
                } else if (name2 == LiveSeatStore::class.java.name) {
                    LiveSeatStoreImpl(liveId)
                } else if (name2 == LiveSummaryStore::class.java.name) {
                    LiveSummaryStoreImpl(liveId)
                } else {
                    throw Exception("type is not supported")
                }
            }
            resolved2 as CoGuestStore
        }
        // Each of the three jobs is a separate launch, so they run independently: one job
        // suspending or ending does not hold up the other two. All three get the same presenter
        // and the same coGuestStore instance.
        scope.launch {
            CoGuestStoreJobA(presenter, coGuestStore)
        }
        scope.launch {
            CoGuestStoreJobB(presenter, coGuestStore)
        }
        scope.launch {
            CoGuestStoreJobC(presenter, coGuestStore)
        }
        // Co-host resolution follows the seat and co-guest lookups, so their jobs are already
        // launched while this store is being found or created.
        val factory3 = LiveStoreProvider.liveStore
        val coHostStore: CoHostStore = if (CoHostStore::class.java.name == AudioEffectStore::class.java.name) {
            val instanceLazy8 = AudioEffectStoreImpl.instanceLazy
            val audioEffectStore = DeviceStoreHolder.deviceStore
            audioEffectStore as CoHostStore
        } else if (CoHostStore::class.java.name == BaseBeautyStore::class.java.name) {
            val instanceLazy9 = BaseBeautyStoreImpl.instanceLazy
            val beautyStore = SettingsStoreHolder.settingsStore
            beautyStore as CoHostStore
        } else if (CoHostStore::class.java.name == DeviceStore::class.java.name) {
            val instanceLazy10 = DeviceStoreImpl.instanceLazy
            val deviceStore = DeviceStateStoreHolder.deviceStateStore
            deviceStore as CoHostStore
        } else if (CoHostStore::class.java.name == LiveListStore::class.java.name) {
            val defaultLiveInfoLazy3 = LiveListStoreImpl.defaultLiveInfoLazy
            val liveListStore = CoreStoreProvider.coreStore
            liveListStore as CoHostStore
        } else {
            val cls3 = CoHostStore::class.java
            val logger3 = factory3.logger
            logger3.sendLog(
                level = 1,
                message = MessageFormat.format(cls3, StringBuilder().append("getStore "), " liveID is empty", logger3, "message")
            )
            val storesByLiveId3 = factory3.storesByLiveId
            // The same per-liveId inner map receives the co-host store under its own class key,
            // next to the seat and co-guest entries.
            val classMap3: MutableMap<String, Any> = storesByLiveId3.getOrPut(liveId) { ConcurrentHashMap() }
            val key3 = ClassKeys.keyFor(classMap3, CoHostStore::class.java, "getName(...)")
            // The creation block runs only if no co-host store is stored for this liveId yet;
            // otherwise the existing one is reused.
            val resolved3: Any = classMap3.getOrPut(key3) {
                val name3 = CoHostStore::class.java.name
                if (name3 == BarrageStore::class.java.name) {
                    BarrageStoreImpl(liveId)
                } else if (name3 == BattleStore::class.java.name) {
                    BattleStoreImpl(liveId)
                } else if (name3 == CoGuestStore::class.java.name) {
                    CoGuestStoreImpl(liveId)
                } else if (name3 == CoHostStore::class.java.name) {
                    CoHostStoreImpl(liveId)
                } else if (name3 == GiftStore::class.java.name) {
                    GiftStoreImpl(liveId)
                } else if (name3 == LikeStore::class.java.name) {
                    LikeStoreImpl(liveId)
                } else if (name3 == LiveAudienceStore::class.java.name) {
                    LiveAudienceStoreImpl(liveId)
                } else if (name3 == LiveSeatStore::class.java.name) {
                    LiveSeatStoreImpl(liveId)
                } else if (name3 == LiveSummaryStore::class.java.name) {
                    LiveSummaryStoreImpl(liveId)
                } else {
                    throw Exception("type is not supported")
                }
            }
            resolved3 as CoHostStore
        }
        // Like the co-guest jobs, the three co-host jobs are launched separately and share one
        // store instance and the presenter.
        scope.launch {
            CoHostStoreJobA(presenter, coHostStore)
        }
        scope.launch {
            CoHostStoreJobB(presenter, coHostStore)
        }
        scope.launch {
            CoHostStoreJobC(presenter, coHostStore)
        }
        // Battle is resolved last, so a failure here leaves the seat, co-guest and co-host jobs
        // running with no battle jobs.
        val factory4 = LiveStoreProvider.liveStore
        val battleStore: BattleStore = if (BattleStore::class.java.name == AudioEffectStore::class.java.name) {
            val instanceLazy11 = AudioEffectStoreImpl.instanceLazy
            val audioEffectStore = DeviceStoreHolder.deviceStore
            audioEffectStore as BattleStore
        } else if (BattleStore::class.java.name == BaseBeautyStore::class.java.name) {
            val instanceLazy12 = BaseBeautyStoreImpl.instanceLazy
            val beautyStore = SettingsStoreHolder.settingsStore
            beautyStore as BattleStore
        } else if (BattleStore::class.java.name == DeviceStore::class.java.name) {
            val instanceLazy13 = DeviceStoreImpl.instanceLazy
            val deviceStore = DeviceStateStoreHolder.deviceStateStore
            deviceStore as BattleStore
        } else if (BattleStore::class.java.name == LiveListStore::class.java.name) {
            val defaultLiveInfoLazy4 = LiveListStoreImpl.defaultLiveInfoLazy
            val liveListStore = CoreStoreProvider.coreStore
            liveListStore as BattleStore
        } else {
            val cls4 = BattleStore::class.java
            val logger4 = factory4.logger
            logger4.sendLog(
                level = 1,
                message = MessageFormat.format(cls4, StringBuilder().append("getStore "), " liveID is empty", logger4, "message")
            )
            val storesByLiveId4 = factory4.storesByLiveId
            // By this point the inner map for liveId can hold the seat, co-guest and co-host
            // stores; the battle store is added to it or reused.
            val classMap4: MutableMap<String, Any> = storesByLiveId4.getOrPut(liveId) { ConcurrentHashMap() }
            val key4 = ClassKeys.keyFor(classMap4, BattleStore::class.java, "getName(...)")
            // For the first initialize of a liveId this builds BattleStoreImpl(liveId); later
            // calls return the stored instance.
            val resolved4: Any = classMap4.getOrPut(key4) {
                val name4 = BattleStore::class.java.name
                if (name4 == BarrageStore::class.java.name) {
                    BarrageStoreImpl(liveId)
                } else if (name4 == BattleStore::class.java.name) {
                    BattleStoreImpl(liveId)
                } else if (name4 == CoGuestStore::class.java.name) {
                    CoGuestStoreImpl(liveId)
                } else if (name4 == CoHostStore::class.java.name) {
                    CoHostStoreImpl(liveId)
                } else if (name4 == GiftStore::class.java.name) {
                    GiftStoreImpl(liveId)
                } else if (name4 == LikeStore::class.java.name) {
                    LikeStoreImpl(liveId)
                } else if (name4 == LiveAudienceStore::class.java.name) {
                    LiveAudienceStoreImpl(liveId)
                } else if (name4 == LiveSeatStore::class.java.name) {
                    LiveSeatStoreImpl(liveId)
                } else if (name4 == LiveSummaryStore::class.java.name) {
                    LiveSummaryStoreImpl(liveId)
                } else {
                    throw Exception("type is not supported")
                }
            }
            resolved4 as BattleStore
        }
        // These two launches are the last steps of initialize, which returns right after them
        // while every job launched here keeps running in scope until it finishes or scope is
        // cancelled.
        scope.launch {
            BattleStoreJobA(presenter, battleStore)
        }
        scope.launch {
            BattleStoreJobB(presenter, battleStore)
        }
    }
}
