/*
 * Keeps the live summary's counters in step with engine statistics pushes for the owner's live:
 * each push names the fields that changed, only those are taken from the pushed data, and the
 * summary is then written back in a single assignment.
 */
package io.trtc.tuikit.atomicxcore.impl.live

import com.tencent.cloud.tuikit.engine.extension.TUILiveListManager

internal class LiveStatisticsObserver(
    private val owner: LiveSummaryStoreImpl,
) : TUILiveListManager.Observer() {
    override fun onLiveStatisticsChanged(
        liveID: String?,
        statisticsData: TUILiveListManager.LiveStatisticsData,
        modifyFlagList: List<TUILiveListManager.LiveStatisticsModifyFlag>,
    ) {
        // Updates for any other live ID are dropped, including a null ID while the owner's ID is
        // non-null.
        if (liveID != owner.liveID) {
            return
        }
        // Working on a copy leaves the stored object untouched, keeps unflagged counters at their
        // previous values and replaces the stored value only once.
        val current = owner.summaryData.value.copy()
        if (modifyFlagList.contains(TUILiveListManager.LiveStatisticsModifyFlag.TOTAL_VIEWERS)) {
            current.totalViewers = statisticsData.totalViewers
        }
        if (modifyFlagList.contains(TUILiveListManager.LiveStatisticsModifyFlag.TOTAL_GIFTS_SENT)) {
            current.totalGiftsSent = statisticsData.totalGiftsSent
        }
        if (modifyFlagList.contains(TUILiveListManager.LiveStatisticsModifyFlag.TOTAL_GIFT_COINS)) {
            current.totalGiftCoins = statisticsData.totalGiftCoins
        }
        if (modifyFlagList.contains(TUILiveListManager.LiveStatisticsModifyFlag.TOTAL_UNIQUE_GIFT_SENDERS)) {
            current.totalGiftUniqueSenders = statisticsData.totalUniqueGiftSenders
        }
        if (modifyFlagList.contains(TUILiveListManager.LiveStatisticsModifyFlag.TOTAL_LIKES_RECEIVED)) {
            current.totalLikesReceived = statisticsData.totalLikesReceived
        }
        if (modifyFlagList.contains(TUILiveListManager.LiveStatisticsModifyFlag.TOTAL_MESSAGE_COUNT)) {
            current.totalMessageSent = statisticsData.totalMessageCount
        }
        // With an empty flag list the unchanged copy is still assigned.
        owner.summaryData.value = current
    }
}
