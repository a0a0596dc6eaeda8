/*
 * Keeps the summary statistics of one live room in a StateFlow. The statistics observer is
 * registered in onBeforeEnterLive. Each onLiveInfoUpdated fetches the statistics once through
 * StatisticsCallback, which replaces summaryData and starts the per-second refresh job.
 * onLeaveLive removes the observer and stops that job.
 */
package io.trtc.tuikit.atomicxcore.impl.live

import com.tencent.cloud.tuikit.engine.common.TUICommonDefine
import com.tencent.cloud.tuikit.engine.extension.TUILiveListManager
import com.tencent.cloud.tuikit.engine.room.TUIRoomEngine
import io.trtc.tuikit.atomicxcore.api.live.LiveInfo
import io.trtc.tuikit.atomicxcore.api.live.LiveSummaryData
import io.trtc.tuikit.atomicxcore.api.live.LiveSummaryState
import io.trtc.tuikit.atomicxcore.api.live.LiveSummaryStore
import io.trtc.tuikit.atomicxcore.api.view.LogFactory
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow

internal class LiveSummaryStoreImpl(val liveID: String) : LiveSummaryStore(), LiveEventListener {
    /**
     * The job is set by StatisticsCallback and cancelled in onLeaveLive or when a new fetch
     * succeeds.
     */
    var refreshJob: Job? = null

    val summaryData = MutableStateFlow(LiveSummaryData())

    val logger = LogFactory.createLogger("LiveSummaryStoreImpl", "file", "AtomicXCore-Live",
        "LiveSummaryStoreImpl")

    val liveListManager = TUIRoomEngine.sharedInstance().getExtension(
        TUICommonDefine.ExtensionType.LIVE_LIST_MANAGER) as TUILiveListManager

    val statisticsObserver = LiveStatisticsObserver(this)

    /**
     * The refresh loop runs in this scope. onLeaveLive cancels only refreshJob, not the scope
     * itself.
     */
    val scope = CoroutineScope(Dispatchers.IO)

    /**
     * Created once, so the getter below always returns the same state object around the same flow.
     */
    val summaryState = LiveSummaryState(summaryData)

    override val liveSummaryState: LiveSummaryState
        get() = summaryState

    override fun onLiveInfoUpdated(liveInfo: LiveInfo) {
        logger.sendLog(0, "API: afterEnterRoom called with liveInfo=$liveInfo")
        // Each update starts a new fetch. A successful fetch cancels any earlier loop, so repeated
        // updates leave only one refresh job running.
        liveListManager.getLiveStatistics(liveID, StatisticsCallback(this))
    }

    override fun onBeforeEnterLive(liveID: String) {
        logger.sendLog(0, "API: beforeEnterRoom called with liveID=$liveID")
        // The matching removal happens in onLeaveLive, which also stops the refresh loop.
        liveListManager.addObserver(statisticsObserver)
    }

    override fun onLeaveLive(liveID: String) {
        logger.sendLog(0, "API: leaveRoom called with liveID=$liveID")
        liveListManager.removeObserver(statisticsObserver)
        refreshJob?.cancel()
        // Cleared so that a later success starts from no job rather than from a cancelled one.
        refreshJob = null
    }
}
