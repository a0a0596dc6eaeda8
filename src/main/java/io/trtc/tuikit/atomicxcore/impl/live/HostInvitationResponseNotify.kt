/*
 * Listener action that reports an accepted host invitation from userId to each HostListener it is
 * applied to.
 */
package io.trtc.tuikit.atomicxcore.impl.live

import io.trtc.tuikit.atomicxcore.api.live.HostListener
import io.trtc.tuikit.atomicxcore.api.live.LiveUserInfo

internal class HostInvitationResponseNotify(private val userId: String) : (HostListener) -> Unit {
    override fun invoke(listener: HostListener) {
        listener.onHostInvitationResponded(true, LiveUserInfo(userId))
    }
}
