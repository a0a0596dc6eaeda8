/*
 * Invoking this function object on a CoHostListener calls onCoHostUserLeft with the captured
 * connection user, converted through toSeatUserInfo on each call.
 */
package io.trtc.tuikit.atomicxcore.impl.live

import com.tencent.cloud.tuikit.engine.extension.TUILiveConnectionManager
import io.trtc.tuikit.atomicxcore.api.live.CoHostListener

internal class CoHostUserLeftNotifier(
    private val user: TUILiveConnectionManager.ConnectionUser
) : (CoHostListener) -> Unit {

    override fun invoke(listener: CoHostListener) {
        listener.onCoHostUserLeft(
            user.toSeatUserInfo()
        )
    }
}
