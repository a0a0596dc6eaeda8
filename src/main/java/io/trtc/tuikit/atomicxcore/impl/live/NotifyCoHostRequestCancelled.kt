/*
 * Wraps a connection user and a seat user as a function that calls onCoHostRequestCancelled on a
 * given CoHostListener.
 */
package io.trtc.tuikit.atomicxcore.impl.live

import com.tencent.cloud.tuikit.engine.extension.TUILiveConnectionManager
import io.trtc.tuikit.atomicxcore.api.live.CoHostListener
import io.trtc.tuikit.atomicxcore.api.live.SeatUserInfo

/** Invokes CoHostListener.onCoHostRequestCancelled when a co-host request is cancelled. */
internal class NotifyCoHostRequestCancelled(
    private val connectionUser: TUILiveConnectionManager.ConnectionUser,
    private val seatUserInfo: SeatUserInfo,
) : (CoHostListener) -> Unit {
    /**
     * The first argument is converted from the connection user on each call, with nulls becoming
     * empty strings. seatUserInfo is passed as given.
     */
    override fun invoke(listener: CoHostListener) = listener.onCoHostRequestCancelled(
        connectionUser.toSeatUserInfo(), seatUserInfo
    )
}
