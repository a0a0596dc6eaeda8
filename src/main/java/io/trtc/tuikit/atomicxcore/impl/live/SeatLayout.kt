package io.trtc.tuikit.atomicxcore.impl.live

import io.trtc.tuikit.atomicxcore.api.live.LiveCanvas

/**
 * Pairs a canvas with its seats; the list is untyped, so callers must know its element type.
 */
internal data class SeatLayout(
    val canvas: LiveCanvas,
    val seatList: List<*>,
)
