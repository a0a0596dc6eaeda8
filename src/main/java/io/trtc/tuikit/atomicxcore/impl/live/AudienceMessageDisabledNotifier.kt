/*
 * Delivers one message-disabled event: given a listener, it builds a LiveUserInfo from the bare
 * user ID alone and passes the disabled flag unchanged.
 */
package io.trtc.tuikit.atomicxcore.impl.live

import io.trtc.tuikit.atomicxcore.api.live.LiveAudienceListener
import io.trtc.tuikit.atomicxcore.api.live.LiveUserInfo

class AudienceMessageDisabledNotifier(
    private val userId: String,
    private val messageDisabled: Boolean
) : (LiveAudienceListener) -> Unit {
    override fun invoke(listener: LiveAudienceListener) {
        listener.onAudienceMessageDisabled(LiveUserInfo(userId), messageDisabled)
    }
}
