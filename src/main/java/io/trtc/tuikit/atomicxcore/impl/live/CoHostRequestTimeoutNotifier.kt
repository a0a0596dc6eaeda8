/*
 * Holds two connection users; invoking it on a CoHostListener calls onCoHostRequestTimeout with
 * fromUser first and toUser second, each converted by toSeatUserInfo, so the argument order must
 * match.
 */
package io.trtc.tuikit.atomicxcore.impl.live

import com.tencent.cloud.tuikit.engine.extension.TUILiveConnectionManager
import io.trtc.tuikit.atomicxcore.api.live.CoHostListener

internal class CoHostRequestTimeoutNotifier(
    private val fromUser: TUILiveConnectionManager.ConnectionUser,
    private val toUser: TUILiveConnectionManager.ConnectionUser
) : (CoHostListener) -> Unit {

    override fun invoke(listener: CoHostListener) {
        listener.onCoHostRequestTimeout(
            fromUser.toSeatUserInfo(),
            toUser.toSeatUserInfo()
        )
    }
}
