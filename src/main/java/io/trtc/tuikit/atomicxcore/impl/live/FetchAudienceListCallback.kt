/*
 * Handles the engine's reply to the user-list request from
 * LiveAudienceStoreImpl.fetchAudienceList. It merges the returned users into the store's
 * audienceList flow and then reports to the caller's optional completion handler. Success appends
 * rather than replaces, so repeated fetches build up the list until onLeaveLive empties it.
 */
package io.trtc.tuikit.atomicxcore.impl.live

import com.tencent.cloud.tuikit.engine.common.TUICommonDefine
import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine

import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import io.trtc.tuikit.atomicxcore.impl.ai.LogHelper

internal class FetchAudienceListCallback(
    private val store: LiveAudienceStoreImpl,
    private val completion: CompletionHandler?,
) : TUIRoomDefine.GetUserListCallback {
    override fun onSuccess(result: TUIRoomDefine.UserListResult?) {
        LogHelper.log(store.logger, "Response: fetchAudienceList success", "message", 0, "Response: fetchAudienceList success")
        val userList = store.audienceList
        // Works on a copy, so collectors of the flow see only the finished list when it is
        // assigned below.
        val newList = userList.value.toMutableList()
        result?.userInfoList?.let { source ->
            // Only users not yet in the list, and never the room owner
            val userInfosToAdd = source.filter { newUser ->
                newList.none { existingUser ->
                    existingUser.userID == newUser.userId
                } && newUser.userRole != TUIRoomDefine.Role.ROOM_OWNER
            }
            // Example: current [A] and result [A, B, owner O] gives [A, B]. Users are checked
            // against the list as it was before this call, so a userId repeated within one result
            // would be added twice.
            newList.addAll(userInfosToAdd.map { source -> UserInfoMapper.fromUserInfo(source) })
        }
        userList.value = newList
        completion?.onSuccess()
    }

    override fun onError(error: TUICommonDefine.Error?, message: String?) {
        val errorMessage = "Response: fetchAudienceList failed code=${error?.value}, message=$message"
        store.logger.sendLog(2, errorMessage)
        // A missing error code is reported as -1 and a missing message as an empty string.
        completion?.onFailure(error?.value ?: -1, message ?: "")
    }
}
