/*
 * Holds one connection user; invoking it on a CoHostListener calls onCoHostRequestRejected with
 * that user converted by toSeatUserInfo at call time.
 */
package io.trtc.tuikit.atomicxcore.impl.live

import com.tencent.cloud.tuikit.engine.extension.TUILiveConnectionManager
import io.trtc.tuikit.atomicxcore.api.live.CoHostListener

internal class CoHostRequestRejectedNotifier(
    private val user: TUILiveConnectionManager.ConnectionUser
) : (CoHostListener) -> Unit {

    override fun invoke(listener: CoHostListener) {
        listener.onCoHostRequestRejected(
            user.toSeatUserInfo()
        )
    }
}
