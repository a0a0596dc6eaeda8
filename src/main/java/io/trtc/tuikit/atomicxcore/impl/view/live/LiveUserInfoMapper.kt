/*
 * Copies a LiveUserInfo's id, name and avatar URL into a new TUIRoomDefine.UserInfo, so each call
 * returns a separate object.
 */
package io.trtc.tuikit.atomicxcore.impl.view.live

import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine

import io.trtc.tuikit.atomicxcore.api.live.LiveUserInfo

object LiveUserInfoMapper {

    /**
     * JvmStatic lets Java callers use this as a static method.
     */
    @JvmStatic
    fun toRoomUserInfo(liveUserInfo: LiveUserInfo): TUIRoomDefine.UserInfo {
        val userInfo = TUIRoomDefine.UserInfo()
        userInfo.userId = liveUserInfo.userID
        userInfo.userName = liveUserInfo.userName
        userInfo.avatarUrl = liveUserInfo.avatarURL
        return userInfo
    }
}
