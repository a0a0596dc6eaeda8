/*
 * Function object that is applied to each HostListener to log a guest's cancelled application and
 * deliver it, converting the captured engine request with UserInfoMapper.
 */
package io.trtc.tuikit.atomicxcore.impl.live

import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine

import io.trtc.tuikit.atomicxcore.api.live.HostListener

internal class GuestApplicationCancelledNotifier(
    private val store: CoGuestStoreImpl,
    private val request: TUIRoomDefine.Request,
) : (HostListener) -> Unit {
    override fun invoke(listener: HostListener) {
        store.logger.sendLog(0, "Listener: onGuestApplicationCancelled with userID=${request.userId}")
        listener.onGuestApplicationCancelled(UserInfoMapper.fromRequest(request))
    }
}
