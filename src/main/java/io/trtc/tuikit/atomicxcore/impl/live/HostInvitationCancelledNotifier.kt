/*
 * Function object applied to each GuestListener to log a host's cancelled invitation and deliver
 * it, converting the captured engine request with UserInfoMapper.
 */
package io.trtc.tuikit.atomicxcore.impl.live

import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine

import io.trtc.tuikit.atomicxcore.api.live.GuestListener

internal class HostInvitationCancelledNotifier(
    private val store: CoGuestStoreImpl,
    private val request: TUIRoomDefine.Request,
) : (GuestListener) -> Unit {
    override fun invoke(listener: GuestListener) {
        store.logger.sendLog(0, "Listener: onHostInvitationCancelled with userID=${request.userId}")
        listener.onHostInvitationCancelled(UserInfoMapper.fromRequest(request))
    }
}
