/*
 * Captures a like notification and, when invoked with a LikeListener, passes the live ID, like
 * count and sender unchanged to onReceiveLikesMessage.
 */
package io.trtc.tuikit.atomicxcore.impl.live

import io.trtc.tuikit.atomicxcore.api.live.LikeListener
import io.trtc.tuikit.atomicxcore.api.live.LiveUserInfo

class LikeReceivedEvent(
    private val liveId: String,
    private val likeCount: Long,
    private val sender: LiveUserInfo
) : (LikeListener) -> Unit {
    override fun invoke(listener: LikeListener) {
        listener.onReceiveLikesMessage(liveId, likeCount, sender)
    }
}
