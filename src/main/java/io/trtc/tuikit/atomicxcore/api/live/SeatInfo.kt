package io.trtc.tuikit.atomicxcore.api.live

/**
 * One seat of a live: its index, whether it is locked, who sits on it (an empty userID when
 * nobody) and where it is drawn on the canvas.
 */
data class SeatInfo(
    val index: Int = 0,
    val isLocked: Boolean = false,
    val userInfo: SeatUserInfo = SeatUserInfo(),
    val region: RegionInfo = RegionInfo(),
)
