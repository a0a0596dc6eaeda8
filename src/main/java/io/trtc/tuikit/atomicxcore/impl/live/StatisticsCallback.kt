/*
 * Handles the result of getLiveStatistics for LiveSummaryStoreImpl. A failure is only logged. A
 * success replaces the owner's summaryData with the returned totals and restarts the owner's
 * refresh job.
 */
package io.trtc.tuikit.atomicxcore.impl.live

import com.tencent.cloud.tuikit.engine.common.TUICommonDefine
import com.tencent.cloud.tuikit.engine.extension.TUILiveListManager
import io.trtc.tuikit.atomicxcore.api.live.LiveSummaryData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class StatisticsCallback(
    private val owner: LiveSummaryStoreImpl
) : TUILiveListManager.LiveStatisticsCallback {

    override fun onError(error: TUICommonDefine.Error?, message: String?) {
        owner.logger.sendLog(
            2,
            "Response: getLiveStatistics failed error=$error, message=$message")
    }

    override fun onSuccess(statisticData: TUILiveListManager.LiveStatisticsData) {
        owner.logger.sendLog(0, "Response: getLiveStatistics success")

        // The arguments are positional, so their order must match the LiveSummaryData constructor.
        owner.summaryData.value = LiveSummaryData(
            statisticData.liveDuration,
            statisticData.totalViewers,
            statisticData.totalGiftsSent,
            statisticData.totalUniqueGiftSenders,
            statisticData.totalGiftCoins,
            statisticData.totalLikesReceived,
            statisticData.totalMessageCount
        )

        // The previous loop is cancelled first, so repeated successes never leave two tickers
        // running.
        owner.refreshJob?.cancel()
        owner.refreshJob = null
        // Refreshes the summary state on the main thread once per second
        owner.refreshJob = owner.scope.launch {
            // The first tick comes one second after success and later ticks come every second.
            // Each tick builds a new DurationTicker for the owner.
            delay(1000L)
            // The loop ends only by cancellation, which delay and withContext check.
            while (true) {
                withContext(Dispatchers.Main) {
                    DurationTicker(owner).tick()
                }
                delay(1000L)
            }
        }
    }
}
