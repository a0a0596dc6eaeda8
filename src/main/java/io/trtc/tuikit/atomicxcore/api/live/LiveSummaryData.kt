package io.trtc.tuikit.atomicxcore.api.live

/**
 * Accumulated live stream summary metrics.
 */
data class LiveSummaryData(
    /** Total live broadcast duration */
    var totalDuration: Long = 0,
    /** Total number of viewers */
    var totalViewers: Int = 0,
    /** Total number of gifts sent */
    var totalGiftsSent: Int = 0,
    /** Number of unique users who sent gifts */
    var totalGiftUniqueSenders: Int = 0,
    /** Total gift coins */
    var totalGiftCoins: Int = 0,
    /** Total likes received */
    var totalLikesReceived: Int = 0,
    /** Total messages sent */
    var totalMessageSent: Int = 0
)
