/*
 * Declares the room API: creating, joining, leaving and ending rooms, scheduling rooms and
 * managing their attendees, calling users into a room, and registering listeners. Callers get the
 * instance from shared(), which touches the accessor before it returns the shared implementation.
 * Operations report their outcome through optional completion handlers rather than return values.
 * Ongoing data is read from the flows in state.
 */
package io.trtc.tuikit.atomicxcore.api.room

import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import io.trtc.tuikit.atomicxcore.api.ListResultCompletionHandler
import io.trtc.tuikit.atomicxcore.impl.room.RoomStoreAccessor
import io.trtc.tuikit.atomicxcore.impl.room.RoomStoreImpl

abstract class RoomStore {
    companion object {
        @JvmStatic
        @Throws(Exception::class)
        fun shared(): RoomStore {
            // Fetching the registry first starts auto login; RoomStore itself is served by the
            // shared implementation instance.
            RoomStoreAccessor.getInstance()
            return RoomStoreImpl.shared
        }
    }

    /**
     * Callers collect these flows to follow room changes instead of polling.
     */
    abstract val state: RoomState

    abstract fun createAndJoinRoom(roomID: String, roomType: RoomType, options: CreateRoomOptions, completion: CompletionHandler?)

    abstract fun joinRoom(roomID: String, roomType: RoomType, password: String = "", completion: CompletionHandler?)

    abstract fun leaveRoom(completion: CompletionHandler?)

    abstract fun scheduleRoom(roomID: String, options: ScheduleRoomOptions, completion: CompletionHandler?)

    abstract fun updateScheduledRoom(roomID: String, options: ScheduleRoomOptions, modifyFlagList: List<ScheduleRoomOptions.ModifyFlag>, completion: CompletionHandler?)

    abstract fun cancelScheduledRoom(roomID: String, completion: CompletionHandler?)

    abstract fun getScheduledRoomList(cursor: String, completion: ListResultCompletionHandler<RoomInfo>?)

    abstract fun getRoomInfo(roomID: String, completion: GetRoomInfoCompletionHandler?)

    abstract fun getScheduledAttendees(roomID: String, cursor: String, completion: ListResultCompletionHandler<RoomUser>?)

    abstract fun addScheduledAttendees(roomID: String, userIDList: List<String>, completion: CompletionHandler?)

    abstract fun removeScheduledAttendees(roomID: String, userIDList: List<String>, completion: CompletionHandler?)

    abstract fun updateRoomInfo(roomID: String, options: UpdateRoomOptions, modifyFlagList: List<UpdateRoomOptions.ModifyFlag>, completion: CompletionHandler?)

    abstract fun endRoom(completion: CompletionHandler?)

    /**
     * timeout defaults to 0 and extensionInfo to null; the completion type is specific to calls,
     * unlike the plain handlers.
     */
    abstract fun callUserToRoom(roomID: String, userIDList: List<String>, timeout: Int = 0, extensionInfo: String? = null, completion: CallUserToRoomCompletionHandler?)

    abstract fun getPendingCalls(roomID: String, cursor: String, completion: ListResultCompletionHandler<RoomCall>?)

    abstract fun acceptCall(roomID: String, completion: CompletionHandler?)

    abstract fun rejectCall(roomID: String, reason: CallRejectionReason, completion: CompletionHandler?)

    abstract fun cancelCall(roomID: String, userIDList: List<String>, completion: CompletionHandler?)

    /**
     * Pair each add with removeRoomListener using the same instance.
     */
    abstract fun addRoomListener(listener: RoomListener)

    abstract fun removeRoomListener(listener: RoomListener)

    abstract fun reset()
}
