/*
 * Function object passed to guestListeners.notify. For each listener it maps the invitation
 * request, logs it and calls onHostInvitationReceived.
 */
package io.trtc.tuikit.atomicxcore.impl.live

import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine
import io.trtc.tuikit.atomicxcore.api.live.GuestListener

internal class HostInvitationReceivedNotifier(val request: TUIRoomDefine.Request, val store: CoGuestStoreImpl) : (GuestListener) -> Unit {
    override fun invoke(listener: GuestListener) {
        val liveUserInfo = UserInfoMapper.fromRequest(request)
        store.logger.sendLog(0, "Listener: onHostInvitationReceived with liveUserInfo=${liveUserInfo}")
        listener.onHostInvitationReceived(liveUserInfo)
    }
}
