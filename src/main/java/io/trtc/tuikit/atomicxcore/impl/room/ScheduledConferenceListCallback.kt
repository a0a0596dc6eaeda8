/*
 * Applies one page of scheduled conferences to the room store and reports it to the optional
 * handler. An empty keyword replaces the whole room list. A non-empty keyword merges only rooms
 * that are not already listed. The returned cursor is stored in roomIdState before the handler
 * runs. Errors only reach the handler.
 */
package io.trtc.tuikit.atomicxcore.impl.room

import com.tencent.cloud.tuikit.engine.common.TUICommonDefine
import com.tencent.cloud.tuikit.engine.extension.TUIConferenceListManager
import io.trtc.tuikit.atomicxcore.api.ListResultCompletionHandler
import io.trtc.tuikit.atomicxcore.api.room.RoomInfo
import kotlinx.coroutines.flow.update

class ScheduledConferenceListCallback(
    private val keyword: String,
    private val roomState: RoomStoreImpl,
    private val handler: ListResultCompletionHandler<RoomInfo>?
) : TUIConferenceListManager.FetchScheduledConferenceListCallback {

    override fun onSuccess(result: TUIConferenceListManager.ScheduledConferenceListResult) {
        // mapNotNull drops any conference that the converter cannot turn into a RoomInfo.
        val list = result.conferenceInfoList.mapNotNull { RoomModelConverter.toRoomInfo(it) }
        val cursor = result.cursor
        if (keyword.isEmpty()) {
            roomState.allRoomListState.value = list
        } else if (list.isNotEmpty()) {
            // Append only rooms that are not already in the list
            val existingIds = roomState.allRoomListState.value.map { it.roomID }.toSet()
            // For example, existing IDs {a, b} and results [b, c] append only c, while results [a]
            // append nothing and leave the state as it was.
            val uniqueNewItems = list.filter { it.roomID !in existingIds }
            if (uniqueNewItems.isNotEmpty()) {
                roomState.allRoomListState.update { current -> current + uniqueNewItems }
            }
        }
        roomState.roomIdState.value = cursor!!
        // The handler gets the full converted page, including rooms that were not appended.
        handler?.onSuccess(list, cursor)
    }

    override fun onError(error: TUICommonDefine.Error, message: String) {
        handler?.onFailure(error.value, message)
    }
}
