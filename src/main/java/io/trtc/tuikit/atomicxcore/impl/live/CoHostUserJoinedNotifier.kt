/*
 * Function object for listener notification: invoking it on a CoHostListener calls
 * onCoHostUserJoined with the stored connection user converted by toSeatUserInfo.
 */
package io.trtc.tuikit.atomicxcore.impl.live

import com.tencent.cloud.tuikit.engine.extension.TUILiveConnectionManager
import io.trtc.tuikit.atomicxcore.api.live.CoHostListener

internal class CoHostUserJoinedNotifier(
    private val user: TUILiveConnectionManager.ConnectionUser
) : (CoHostListener) -> Unit {

    override fun invoke(listener: CoHostListener) {
        listener.onCoHostUserJoined(
            user.toSeatUserInfo()
        )
    }
}
