package io.trtc.tuikit.atomicxcore.api.live

/**
 * A seat's place on the live canvas: offset, size and stacking order.
 */
data class RegionInfo(
    val x: Int = 0,
    val y: Int = 0,
    val w: Int = 0,
    val h: Int = 0,
    val zorder: Int = 0,
)
