/*
 * Wraps a connection user as a function that calls onCoHostRequestAccepted on a given
 * CoHostListener.
 */
package io.trtc.tuikit.atomicxcore.impl.live

import com.tencent.cloud.tuikit.engine.extension.TUILiveConnectionManager
import io.trtc.tuikit.atomicxcore.api.live.CoHostListener

/** Invokes CoHostListener.onCoHostRequestAccepted when a co-host request is accepted. */
internal class NotifyCoHostRequestAccepted(
    private val connectionUser: TUILiveConnectionManager.ConnectionUser,
) : (CoHostListener) -> Unit {
    /**
     * The conversion runs on each invocation, so every listener gets its own SeatUserInfo.
     */
    override fun invoke(listener: CoHostListener) = listener.onCoHostRequestAccepted(
        connectionUser.toSeatUserInfo()
    )
}
