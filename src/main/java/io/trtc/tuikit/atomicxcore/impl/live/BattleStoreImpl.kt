/*
 * Implements the battle store for one live room on top of the room engine's live battle manager.
 * Each public call is logged, and battle operations are forwarded to the manager with a small
 * callback object that reports back to the caller's handler. Three state flows back the exposed
 * BattleState. The battle observer is attached when a live is about to be entered and detached on
 * leaving, which is also when cleared weak listener references are pruned. Accept, reject and
 * request report a usage metric before forwarding.
 */
package io.trtc.tuikit.atomicxcore.impl.live

import com.tencent.cloud.tuikit.engine.extension.TUILiveBattleManager
import com.tencent.cloud.tuikit.engine.room.TUIRoomEngine
import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import io.trtc.tuikit.atomicxcore.api.live.BattleConfig
import io.trtc.tuikit.atomicxcore.api.live.BattleInfo
import io.trtc.tuikit.atomicxcore.api.live.BattleListener
import io.trtc.tuikit.atomicxcore.api.live.BattleRequestCallback
import io.trtc.tuikit.atomicxcore.api.live.BattleState
import io.trtc.tuikit.atomicxcore.api.live.BattleStore
import io.trtc.tuikit.atomicxcore.api.live.LiveInfo
import io.trtc.tuikit.atomicxcore.api.live.SeatUserInfo
import io.trtc.tuikit.atomicxcore.api.view.LogFactory
import io.trtc.tuikit.atomicxcore.impl.common.AtomicMetrics
import io.trtc.tuikit.atomicxcore.impl.common.DataReport
import io.trtc.tuikit.atomicxcore.impl.common.WeakListenerList
import kotlinx.coroutines.flow.MutableStateFlow

class BattleStoreImpl(liveID: String) : BattleStore(), LiveEventListener {

    /**
     * These three flows are the ones handed to battleState below; a null battle info means none is
     * held.
     */
    internal val battleInfoFlow = MutableStateFlow<BattleInfo?>(null)
    internal val battleUsersFlow = MutableStateFlow<List<SeatUserInfo>>(emptyList())
    internal val battleCodesFlow = MutableStateFlow<Map<String, Int>>(emptyMap())

    internal val logger = LogFactory.createLogger("BattleStoreImpl", "file", "AtomicXCore-Live", "BattleStoreImpl")
    /**
     * Listeners are held weakly, and entries whose listeners were collected are only removed in
     * onLeaveLive.
     */
    internal val listenerRegistry = WeakListenerList<BattleListener>()

    private val battleManager = TUIRoomEngine.sharedInstance().liveBattleManager
    /**
     * One observer instance serves every enter and leave, so removeObserver receives the same
     * object that addObserver did.
     */
    private val roomObserver = BattleEventListener(this)
    override val battleState = BattleState(battleInfoFlow, battleUsersFlow, battleCodesFlow)

    /**
     * Only logs the new live info; no battle state changes here.
     */
    override fun onLiveInfoUpdated(liveInfo: LiveInfo) {
        logger.info("API: afterEnterRoom called with liveInfo=$liveInfo")
    }

    override fun acceptBattle(battleID: String?, handler: CompletionHandler?) {
        logger.info("API: acceptBattle called with battleID=$battleID")
        DataReport.reportAtomicMetrics(AtomicMetrics.LIVE_BATTLE)
        battleManager.acceptBattle(battleID, AcceptBattleCallback(this, handler))
    }

    override fun addBattleListener(listener: BattleListener?) {
        logger.info("API: addBattleListener called with listener=$listener")
        listenerRegistry.addListener(listener)
    }

    override fun onBeforeEnterLive(liveID: String) {
        logger.info("API: beforeEnterRoom called with liveID=$liveID")
        // The observer is attached on this event and detached in onLeaveLive, so these two
        // must stay paired or events leak or double up.
        battleManager.addObserver(roomObserver)
    }

    override fun cancelBattleRequest(battleID: String?, userIDList: List<String>, handler: CompletionHandler?) {
        logger.info("API: cancelBattleRequest called with battleID=$battleID, userIDList=$userIDList")
        battleManager.cancelBattleRequest(battleID, userIDList, CancelBattleRequestCallback(this, handler))
    }

    /**
     * Unlike accept, reject and request, exit and cancel report no usage metric.
     */
    override fun exitBattle(battleID: String?, handler: CompletionHandler?) {
        logger.info("API: exitBattle called with battleID=$battleID")
        battleManager.exitBattle(battleID, ExitBattleCallback(this, handler))
    }

    override fun rejectBattle(battleID: String?, handler: CompletionHandler?) {
        logger.info("API: rejectBattle called with battleID=$battleID")
        DataReport.reportAtomicMetrics(AtomicMetrics.LIVE_BATTLE)
        battleManager.rejectBattle(battleID, RejectBattleCallback(this, handler))
    }

    override fun removeBattleListener(listener: BattleListener?) {
        logger.info("API: removeBattleListener called with listener=$listener")
        listenerRegistry.removeListener(listener)
    }

    override fun requestBattle(config: BattleConfig, userIDList: List<String>, timeout: Int, callback: BattleRequestCallback?) {
        logger.info("API: requestBattle called with config=$config, userIDList=$userIDList, timeout=$timeout")
        DataReport.reportAtomicMetrics(AtomicMetrics.LIVE_BATTLE)

        // Builds a fresh engine config and copies duration, needResponse and extensionInfo into
        // it; without a config the engine defaults are used.
        val tuiConfig = if (config == null) {
            TUILiveBattleManager.BattleConfig()
        } else {
            TUILiveBattleManager.BattleConfig().apply {
                duration = config.duration
                needResponse = config.needResponse
                extensionInfo = config.extensionInfo
            }
        }

        // The user list and timeout pass through unchanged, and the forwarder logs the result and
        // converts it for the callback.
        battleManager.requestBattle(tuiConfig, userIDList, timeout,
            BattleRequestForwarder(this, callback))
    }

    override fun onLeaveLive(liveID: String) {
        logger.info("API: leaveRoom called with liveID=$liveID")
        // Prunes references whose listeners were collected before the observer is detached, while
        // listeners still alive stay registered for the next live.
        listenerRegistry.listeners.removeAll { it.get() == null }
        battleManager.removeObserver(roomObserver)
    }

}
