/*
 * Adapts the engine's invitation-list callback to a nullable completion handler, converting each
 * invitation to a RoomCall and passing the page cursor through.
 */
package io.trtc.tuikit.atomicxcore.impl.room

import com.tencent.cloud.tuikit.engine.common.TUICommonDefine
import com.tencent.cloud.tuikit.engine.extension.TUIConferenceInvitationManager
import io.trtc.tuikit.atomicxcore.api.ListResultCompletionHandler
import io.trtc.tuikit.atomicxcore.api.room.RoomCall

class InvitationListCallbackAdapter(
    private val handler: ListResultCompletionHandler<RoomCall>?
) : TUIConferenceInvitationManager.GetInvitationListCallback {

    override fun onError(error: TUICommonDefine.Error, message: String) {
        // With no handler, errors and results are dropped; the engine error is passed as its
        // numeric value.
        handler?.onFailure(error.value, message)
    }

    override fun onSuccess(result: TUIConferenceInvitationManager.InvitationListResult) {
        val adapted = result.invitationList.map { RoomModelConverter.toRoomCall(it) }
        handler?.onSuccess(adapted, result.cursor)
    }
}
