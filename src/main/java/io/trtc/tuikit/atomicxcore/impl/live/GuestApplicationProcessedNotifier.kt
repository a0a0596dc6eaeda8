/*
 * Function object applied to each HostListener to report that another host already handled a
 * guest's application. It logs both user IDs, then passes the converted applicant and operator,
 * captured at construction, to every listener.
 */
package io.trtc.tuikit.atomicxcore.impl.live

import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine

import io.trtc.tuikit.atomicxcore.api.live.HostListener

internal class GuestApplicationProcessedNotifier(
    private val store: CoGuestStoreImpl,
    private val request: TUIRoomDefine.Request,
    private val operateUser: TUIRoomDefine.UserInfo,
) : (HostListener) -> Unit {
    override fun invoke(listener: HostListener) {
        store.logger.sendLog(
            0,
            "Listener: onGuestApplicationProcessedByOtherHost with " +
                "userID=${request.userId}, operateUserID=${operateUser.userId}",
        )
        listener.onGuestApplicationProcessedByOtherHost(
            UserInfoMapper.fromRequest(request),
            UserInfoMapper.fromUserInfo(operateUser),
        )
    }
}
