/*
 * Bundles read-only flows of seats, canvas, speaking users keyed by string, and audio/video
 * statistics.
 */
package io.trtc.tuikit.atomicxcore.api.live

import kotlinx.coroutines.flow.StateFlow

data class LiveSeatState(
    val seatList: StateFlow<List<SeatInfo>>,
    val canvas: StateFlow<LiveCanvas>,
    val speakingUsers: StateFlow<Map<String, Int>>,
    val avStatistics: StateFlow<List<AVStatistics>>
)
