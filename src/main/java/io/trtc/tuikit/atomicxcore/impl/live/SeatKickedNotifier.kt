/*
 * Function object applied to each GuestListener to log that the local user was kicked off a seat,
 * then pass the seat index and the converted operating user.
 */
package io.trtc.tuikit.atomicxcore.impl.live

import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine

import io.trtc.tuikit.atomicxcore.api.live.GuestListener

internal class SeatKickedNotifier(
    private val store: CoGuestStoreImpl,
    private val seatIndex: Int,
    private val operateUser: TUIRoomDefine.UserInfo,
) : (GuestListener) -> Unit {
    override fun invoke(listener: GuestListener) {
        store.logger.sendLog(
            0,
            "Listener: onKickedOffSeat with seatIndex=$seatIndex, operateUserID=${operateUser.userId}",
        )
        listener.onKickedOffSeat(seatIndex, UserInfoMapper.fromUserInfo(operateUser))
    }
}
