/*
 * Receives the engine's reply to the banned-user query that LiveAudienceStoreImpl makes in
 * onLiveInfoUpdated. On success it writes the converted users into the store's bannedUserList
 * flow, which the public state exposes as messageBannedUserList. On failure it only logs, so the
 * previous list stays in place.
 */
package io.trtc.tuikit.atomicxcore.impl.live

import com.tencent.cloud.tuikit.engine.common.TUICommonDefine
import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine

import io.trtc.tuikit.atomicxcore.impl.ai.LogHelper

internal class BannedUserListCallback(
    private val store: LiveAudienceStoreImpl,
) : TUIRoomDefine.GetUserListCallback {
    override fun onSuccess(result: TUIRoomDefine.UserListResult?) {
        LogHelper.log(store.logger, "Response: getBannedUserList success", "message", 0, "Response: getBannedUserList success")
        val bannedUserList = store.bannedUserList
        // Retry until the new list replaces the current value atomically
        while (true) {
            val oldValue = bannedUserList.value
            // A null result or null user list gives an empty list, so a success with no data
            // clears any banned users known before; the mapping is rebuilt on each pass of the
            // loop.
            val value = result?.userInfoList?.map { source -> UserInfoMapper.fromUserInfo(source) } ?: emptyList()
            if (bannedUserList.compareAndSet(oldValue, value)) {
                return
            }
        }
    }

    override fun onError(error: TUICommonDefine.Error?, message: String?) {
        val errorMessage = "Response: getBannedUserList failed code=${error?.value}, message=$message"
        store.logger.sendLog(2, errorMessage)
    }
}
