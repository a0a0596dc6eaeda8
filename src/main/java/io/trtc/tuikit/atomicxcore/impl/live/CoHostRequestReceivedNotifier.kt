/*
 * Captures a connection user and request text; invoking it on a CoHostListener calls
 * onCoHostRequestReceived with the user converted by toSeatUserInfo and the text unchanged.
 */
package io.trtc.tuikit.atomicxcore.impl.live

import com.tencent.cloud.tuikit.engine.extension.TUILiveConnectionManager
import io.trtc.tuikit.atomicxcore.api.live.CoHostListener

internal class CoHostRequestReceivedNotifier(
    private val user: TUILiveConnectionManager.ConnectionUser,
    private val requestInfo: String
) : (CoHostListener) -> Unit {
    override fun invoke(listener: CoHostListener) {
        listener.onCoHostRequestReceived(
            user.toSeatUserInfo(),
            requestInfo
        )
    }

}
