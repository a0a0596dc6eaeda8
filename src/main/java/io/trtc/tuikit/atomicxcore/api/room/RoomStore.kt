package io.trtc.tuikit.atomicxcore.api.room

import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import io.trtc.tuikit.atomicxcore.api.ListResultCompletionHandler
import io.trtc.tuikit.atomicxcore.impl.room.RoomParticipantStoreImpl
import io.trtc.tuikit.atomicxcore.impl.room.RoomStoreAccessor
import io.trtc.tuikit.atomicxcore.impl.room.RoomStoreImpl
import java.util.concurrent.ConcurrentHashMap

abstract class RoomStore {
    companion object {
        @JvmStatic
        @Throws(Exception::class)
        fun shared(): RoomStore {
            // Fetching the registry happens before the type check, so it runs even when the shared
            // implementation is returned.
            val registry = RoomStoreAccessor.registry()
            // RoomStore itself is served by the shared implementation instance
            if (RoomStore::class.java.name == RoomStore::class.java.name) {
                return RoomStoreImpl.sharedLazy.value as RoomStore
            }
            // Other store types are cached per room ID (here "") and class name
            @Suppress("UNCHECKED_CAST")
            val storesByClass = registry.stores.getOrPut("") { ConcurrentHashMap<String, Any>() } as MutableMap<String, Any>
            val key = RoomStore::class.java.name
            var store = storesByClass[key]
            // Only a participant store may be created on demand; any other missing type throws
            // instead of caching anything.
            if (store == null) {
                if (RoomStore::class.java.name != RoomParticipantStore::class.java.name) {
                    throw Exception("type is not supported")
                }
                // Created for the "" room ID and cached so later lookups with the same key reuse
                // this instance.
                store = RoomParticipantStoreImpl("")
                storesByClass[key] = store
            }
            // This cast fails at runtime if the cached object is not a RoomStore.
            return store as RoomStore
        }
    }

    abstract val state: RoomState

    /**
     * Completion handlers are nullable, so callers may skip result notification.
     */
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
     * timeout defaults to 0 and extensionInfo to null when omitted.
     */
    abstract fun callUserToRoom(roomID: String, userIDList: List<String>, timeout: Int = 0, extensionInfo: String? = null, completion: CallUserToRoomCompletionHandler?)

    abstract fun getPendingCalls(roomID: String, cursor: String, completion: ListResultCompletionHandler<RoomCall>?)

    abstract fun acceptCall(roomID: String, completion: CompletionHandler?)

    abstract fun rejectCall(roomID: String, reason: CallRejectionReason, completion: CompletionHandler?)

    abstract fun cancelCall(roomID: String, userIDList: List<String>, completion: CompletionHandler?)

    abstract fun addRoomListener(listener: RoomListener)

    abstract fun removeRoomListener(listener: RoomListener)

    abstract fun reset()
}
