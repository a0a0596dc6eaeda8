package io.trtc.tuikit.atomicxcore.api.view

import android.view.View
import io.trtc.tuikit.atomicxcore.api.live.SeatInfo

/**
 * VideoViewAdapter: multi-host video view adapter.
 */
interface VideoViewAdapter {

    /**
     * Create a video view bound to a seat via the host app.
     *
     * @param seatInfo Seat info bound to this view
     * @return Bound video view
     */
    fun createCoGuestView(seatInfo: SeatInfo, viewLayer: ViewLayer): View

    /**
     * Create a video view bound to a seat via the host app.
     *
     * @param seatInfo Seat info bound to this view
     * @return Bound video view
     */
    fun createCoHostView(seatInfo: SeatInfo, viewLayer: ViewLayer): View

    /**
     * Create a battle container view via the host app.
     *
     * @return Battle container view
     */
    fun createBattleContainerView(): View

    /**
     * Create a battle view bound to a seat via the host app.
     *
     * @param seatInfo Seat info bound to this view
     * @return Bound video view
     */
    fun createBattleView(seatInfo: SeatInfo): View
}
