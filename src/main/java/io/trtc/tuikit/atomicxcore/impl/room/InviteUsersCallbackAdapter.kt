/*
 * Adapts the engine's invite-users callback to a nullable completion handler, translating each
 * entry's invitation code into a RoomCallResult.
 */
package io.trtc.tuikit.atomicxcore.impl.room

import com.tencent.cloud.tuikit.engine.common.TUICommonDefine
import com.tencent.cloud.tuikit.engine.extension.TUIConferenceInvitationManager
import io.trtc.tuikit.atomicxcore.api.room.CallUserToRoomCompletionHandler
import io.trtc.tuikit.atomicxcore.api.room.RoomCallResult

class InviteUsersCallbackAdapter(
    private val handler: CallUserToRoomCompletionHandler?
) : TUIConferenceInvitationManager.InviteUsersCallback {

    override fun onError(error: TUICommonDefine.Error, message: String) {
        handler?.onFailure(error.value, message)
    }

    override fun onSuccess(resultMap: Map<String, TUIConferenceInvitationManager.InvitationCode>) {
        // Keys are kept and each code maps one-to-one; for example, ALREADY_IN_INVITATION_LIST
        // becomes ALREADY_IN_CALLING and ALREADY_IN_CONFERENCE becomes ALREADY_IN_ROOM.
        val mapped = resultMap.mapValues { entry ->
            when (entry.value) {
                TUIConferenceInvitationManager.InvitationCode.SUCCESS -> RoomCallResult.SUCCESS
                TUIConferenceInvitationManager.InvitationCode.ALREADY_IN_INVITATION_LIST -> RoomCallResult.ALREADY_IN_CALLING
                TUIConferenceInvitationManager.InvitationCode.ALREADY_IN_CONFERENCE -> RoomCallResult.ALREADY_IN_ROOM
            }
        }
        // The handler receives a mutable copy of the mapped results; with a null handler nothing
        // is reported.
        handler?.onSuccess(mapped.toMutableMap())
    }
}
