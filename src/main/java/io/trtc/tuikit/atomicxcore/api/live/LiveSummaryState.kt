package io.trtc.tuikit.atomicxcore.api.live

import kotlinx.coroutines.flow.StateFlow

/**
 * LiveSummaryState - Session summary data container.
 */
data class LiveSummaryState(
    /** Accumulated session statistics */
    val summaryData: StateFlow<LiveSummaryData>
)
