/*
 * Function object passed to hostListeners.notify. Each call maps the stored request to user info,
 * logs it and calls onGuestApplicationReceived on that one listener.
 */
package io.trtc.tuikit.atomicxcore.impl.live

import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine
import io.trtc.tuikit.atomicxcore.api.live.HostListener

internal class GuestApplicationReceivedNotifier(val request: TUIRoomDefine.Request,val store: CoGuestStoreImpl) : (HostListener) -> Unit {
    override fun invoke(listener: HostListener) {
        // The mapping is done again for each listener instead of once.
        val liveUserInfo = UserInfoMapper.fromRequest(request)
        store.logger.sendLog(0, "Listener: onGuestApplicationReceived" + " with liveUserInfo=${liveUserInfo}")
        listener.onGuestApplicationReceived(liveUserInfo)
    }
}
