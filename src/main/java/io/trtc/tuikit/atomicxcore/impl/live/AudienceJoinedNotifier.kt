/*
 * Delivers one audience-joined event: given a listener, it converts the stored engine user through
 * UserInfoMapper and calls onAudienceJoined.
 */
package io.trtc.tuikit.atomicxcore.impl.live

import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine

import io.trtc.tuikit.atomicxcore.api.live.LiveAudienceListener

class AudienceJoinedNotifier(private val user: TUIRoomDefine.UserInfo) :
    (LiveAudienceListener) -> Unit {
    override fun invoke(listener: LiveAudienceListener) {
        listener.onAudienceJoined(UserInfoMapper.fromUserInfo(user))
    }
}
