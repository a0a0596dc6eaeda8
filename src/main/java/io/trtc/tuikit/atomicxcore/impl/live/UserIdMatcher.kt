/*
 * Predicate matching a LiveUserInfo against the stored engine user by user ID alone; every other
 * field is ignored.
 */
package io.trtc.tuikit.atomicxcore.impl.live

import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine

import io.trtc.tuikit.atomicxcore.api.live.LiveUserInfo

class UserIdMatcher(private val user: TUIRoomDefine.UserInfo) :
    (LiveUserInfo) -> Boolean {
    override fun invoke(info: LiveUserInfo): Boolean {
        return info.userID == user.userId
    }
}
