/*
 * Closed set of seat layouts: eight fixed video layouts as singleton objects, plus Karaoke and
 * AudioSalon variants that each carry their own seat count, so a `when` over it can be exhaustive.
 */
package io.trtc.tuikit.atomicxcore.api.live

sealed class SeatLayoutTemplate {
    data object VideoLandscape4Seats : SeatLayoutTemplate()
    data object VideoLandscape9Seats : SeatLayoutTemplate()
    data object VideoFixedGrid9Seats : SeatLayoutTemplate()
    data object VideoFixedFloat7Seats : SeatLayoutTemplate()
    data object VideoDynamicGrid9Seats : SeatLayoutTemplate()
    data object VideoDynamicFloat7Seats : SeatLayoutTemplate()
    data object VideoLeftFocus9Seats : SeatLayoutTemplate()
    data object VideoUniformGrid9Seats : SeatLayoutTemplate()
    /**
     * The seat count is stored as given, with no range check here.
     */
    data class Karaoke(val seatCount: Int) : SeatLayoutTemplate()
    data class AudioSalon(val seatCount: Int) : SeatLayoutTemplate()
}
