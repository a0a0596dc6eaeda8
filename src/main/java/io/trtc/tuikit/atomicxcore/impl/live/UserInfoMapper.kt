/*
 * Converts the room engine's request and user-info types into LiveUserInfo, copying user ID, name
 * and avatar URL field by field.
 */
package io.trtc.tuikit.atomicxcore.impl.live

import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine
import io.trtc.tuikit.atomicxcore.api.live.LiveUserInfo

internal object UserInfoMapper {
    fun fromRequest(request: TUIRoomDefine.Request): LiveUserInfo {
        // Uses the no-arg constructor and then sets fields, so any other LiveUserInfo fields keep
        // their defaults.
        return LiveUserInfo().apply {
            this.userID = request.userId
            this.userName = request.userName
            this.avatarURL = request.avatarUrl
        }
    }

    fun fromUserInfo(info: TUIRoomDefine.UserInfo): LiveUserInfo {
        return LiveUserInfo(
            userID = info.userId,
            userName = info.userName,
            avatarURL = info.avatarUrl
        )
    }
}
