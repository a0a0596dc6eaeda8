/*
 * Applies one room's scheduled-attendee fetch to the room store. Each attendee is converted to a
 * RoomUser, and the list is written into the current room info and that room's entry in the
 * all-room list. Then the list and cursor go to the optional handler. Errors only go to the
 * handler and leave the state unchanged.
 */
package io.trtc.tuikit.atomicxcore.impl.room

import com.tencent.cloud.tuikit.engine.common.TUICommonDefine
import com.tencent.cloud.tuikit.engine.extension.TUIConferenceListManager
import io.trtc.tuikit.atomicxcore.api.ListResultCompletionHandler
import io.trtc.tuikit.atomicxcore.api.room.RoomUser
import kotlinx.coroutines.flow.update

class ScheduledAttendeesCallback(
    private val roomId: String,
    private val roomState: RoomStoreImpl,
    private val handler: ListResultCompletionHandler<RoomUser>?
) : TUIConferenceListManager.FetchScheduledAttendeesCallback {

    override fun onSuccess(result: TUIConferenceListManager.ScheduledAttendeesResult) {
        val list = result.scheduleAttendees.map { RoomModelConverter.toRoomUser(it) }
        val cursor = result.cursor
        // The current room info is changed only if it is the room this fetch was made for, so
        // results for another room never overwrite it.
        if (roomId == roomState.roomInfoState.value.roomID) {
            roomState.roomInfoState.update { it.copy(scheduleAttendees = list) }
        }
        // Keep the matching entry of the room list in sync as well
        roomState.allRoomListState.update { current ->
            current.map {
                if (it.roomID == roomId) it.copy(scheduleAttendees = list) else it
            }
        }
        // The handler is called only after both state flows have been updated.
        handler?.onSuccess(list, cursor!!)
    }

    override fun onError(error: TUICommonDefine.Error, message: String) {
        handler?.onFailure(error.value, message)
    }
}
