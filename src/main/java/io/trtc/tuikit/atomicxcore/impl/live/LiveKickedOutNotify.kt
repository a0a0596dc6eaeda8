/*
 * A function object that, when applied to a LiveListListener, reports a kick-out from a live
 * session with the stored ID, reason and message.
 */
package io.trtc.tuikit.atomicxcore.impl.live

import io.trtc.tuikit.atomicxcore.api.live.LiveKickedOutReason
import io.trtc.tuikit.atomicxcore.api.live.LiveListListener

internal class LiveKickedOutNotify(
    private val liveId: String,
    private val reason: LiveKickedOutReason,
    private val message: String
) : (LiveListListener) -> Unit {
    override fun invoke(listener: LiveListListener) {
        listener.onKickedOutOfLive(liveId, reason, message)
    }
}
