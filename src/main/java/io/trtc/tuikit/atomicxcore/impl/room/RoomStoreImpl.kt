/*
 * Runs the room store by sending each operation to one of three engine entry points. These are the
 * room engine's string-keyed call channel with Gson-encoded JSON parameters, the conference list
 * extension for scheduled rooms and attendees, and the invitation extension for calls. Results
 * come back through callback adapters or inline lambdas that log, parse the returned room info and
 * pass the outcome to the caller's completion handler. Three mutable state flows hold the room
 * list, room ID and current room info, and `state` exposes them read-only. Entering a room sets
 * device focus and notifies the accessor's store before the engine call and again after success,
 * while leaving or ending passes it the room ID read before the call.
 */
package io.trtc.tuikit.atomicxcore.impl.room

import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.tencent.cloud.tuikit.engine.common.TUICommonDefine
import com.tencent.cloud.tuikit.engine.extension.TUIConferenceInvitationManager
import com.tencent.cloud.tuikit.engine.extension.TUIConferenceListManager
import com.tencent.cloud.tuikit.engine.room.TUIRoomEngine
import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import io.trtc.tuikit.atomicxcore.api.ListResultCompletionHandler
import io.trtc.tuikit.atomicxcore.api.device.DeviceFocusOwner
import io.trtc.tuikit.atomicxcore.api.device.DeviceStore
import io.trtc.tuikit.atomicxcore.api.room.CallRejectionReason
import io.trtc.tuikit.atomicxcore.api.room.CallUserToRoomCompletionHandler
import io.trtc.tuikit.atomicxcore.api.room.CreateRoomOptions
import io.trtc.tuikit.atomicxcore.api.room.GetRoomInfoCompletionHandler
import io.trtc.tuikit.atomicxcore.api.room.RoomCall
import io.trtc.tuikit.atomicxcore.api.room.RoomInfo
import io.trtc.tuikit.atomicxcore.api.room.RoomListener
import io.trtc.tuikit.atomicxcore.api.room.RoomState
import io.trtc.tuikit.atomicxcore.api.room.RoomStore
import io.trtc.tuikit.atomicxcore.api.room.RoomType
import io.trtc.tuikit.atomicxcore.api.room.RoomUser
import io.trtc.tuikit.atomicxcore.api.room.ScheduleRoomOptions
import io.trtc.tuikit.atomicxcore.api.room.UpdateRoomOptions
import io.trtc.tuikit.atomicxcore.impl.common.ActionCallbackAdapter
import io.trtc.tuikit.atomicxcore.impl.common.CompletionHandlerCallback
import io.trtc.tuikit.atomicxcore.impl.common.GsonHolder
import io.trtc.tuikit.atomicxcore.impl.common.WeakListenerList
import io.trtc.tuikit.atomicxcore.impl.room.log.RoomLogger
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import java.io.StringReader

/**
 * Every instance registers its own three observers in init, so creating a second instance adds a
 * second set to the engine and its extensions.
 */
class RoomStoreImpl() : RoomStore() {
    // The scheduled rooms and the cursor of their list.
    val allRoomListState = MutableStateFlow<List<RoomInfo>>(emptyList())
    /**
     * Within this class only reset() assigns this flow.
     */
    val roomIdState = MutableStateFlow("")
    /**
     * Written by setRoomInfo after a successful join or create and by reset(); leaveRoom and
     * endRoom read its roomID before calling the engine.
     */
    val roomInfoState = MutableStateFlow(RoomInfo())

    /**
     * Level 0 is used for success messages and level 2 for engine errors.
     */
    val logger = RoomLogger("RoomStoreImpl")
    /**
     * Shared page size for the pending call, attendee and scheduled room fetches.
     */
    private val pageSize = 20
    private val roomEngine = TUIRoomEngine.sharedInstance()
    /**
     * The `as` cast throws during construction if the engine returns an extension of another type.
     */
    private val conferenceListManager =
        roomEngine.getExtension(TUICommonDefine.ExtensionType.CONFERENCE_LIST_MANAGER) as TUIConferenceListManager
    private val invitationManager =
        roomEngine.getExtension(TUICommonDefine.ExtensionType.CONFERENCE_INVITATION_MANAGER) as TUIConferenceInvitationManager

    /**
     * Callers see only read-only views, so every state change goes through the mutable flows
     * above.
     */
    override val state: RoomState = RoomState(
        allRoomListState.asStateFlow(),
        roomIdState.asStateFlow(),
        roomInfoState.asStateFlow()
    )

    internal val listenerRegistry = WeakListenerList<RoomListener>()

    // Takes the new room info but keeps the schedule fields of the current one.
    fun setRoomInfo(info: RoomInfo) {
        // The update lambda reads the current value atomically and may be retried if another
        // writer changes it first. If the current scheduledStartTime is 1000 and info carries 0,
        // the stored value keeps 1000.
        roomInfoState.update { current ->
            info.copy(
                scheduledStartTime = current.scheduledStartTime,
                scheduledEndTime = current.scheduledEndTime,
                scheduleAttendees = current.scheduleAttendees
            )
        }
    }

    /**
     * The init block runs after the property initializers above, so both managers exist when their
     * observers are added.
     */
    init {
        roomEngine.addObserver(RoomEventObserver(this))
        conferenceListManager.addObserver(ConferenceListObserver(this))
        invitationManager.addObserver(ConferenceInvitationObserver(this))
    }

    override fun acceptCall(roomID: String, completion: CompletionHandler?) {
        invitationManager.accept(roomID, ActionCallbackAdapter(completion))
    }

    override fun addRoomListener(listener: RoomListener) {
        listenerRegistry.addListener(listener)
    }

    override fun addScheduledAttendees(
        roomID: String,
        userIDList: List<String>,
        completion: CompletionHandler?
    ) {
        conferenceListManager.addAttendeesByAdmin(roomID, userIDList, ActionCallbackAdapter(completion))
    }

    override fun callUserToRoom(
        roomID: String,
        userIDList: List<String>,
        timeout: Int,
        extensionInfo: String?,
        completion: CallUserToRoomCompletionHandler?
    ) {
        // The adapter turns the engine's invite result into the shape
        // CallUserToRoomCompletionHandler expects.
        invitationManager.inviteUsers(roomID, userIDList, timeout, extensionInfo, InviteUsersCallbackAdapter(completion))
    }

    override fun cancelCall(
        roomID: String,
        userIDList: List<String>,
        completion: CompletionHandler?
    ) {
        invitationManager.cancelInvitation(roomID, userIDList, ActionCallbackAdapter(completion))
    }

    override fun cancelScheduledRoom(
        roomID: String,
        completion: CompletionHandler?
    ) {
        conferenceListManager.cancelConference(roomID, ActionCallbackAdapter(completion))
    }

    override fun createAndJoinRoom(
        roomID: String,
        roomType: RoomType,
        options: CreateRoomOptions,
        completion: CompletionHandler?
    ) {
        // Gson serializes options as a nested object, while roomType is sent as its value rather
        // than the enum.
        val param = mapOf(
            "roomID" to roomID,
            "roomType" to roomType.value,
            "options" to options
        )
        // Focus and beforeEnterRoom happen before the engine call, so they have already run when
        // the call fails; the failure branch does not undo them.
        DeviceStore.shared().setFocus(DeviceFocusOwner.Room)
        RoomStoreAccessor.getStore().beforeEnterRoom(roomID)
        val json = GsonHolder.gson.toJson(param)
        roomEngine.call("roomStore.createAndJoinRoom", json) { code, errorMsg, data ->
            if (code == 0) {
                logger.log(0, "createAndJoinRoom onSuccess")
                // parseRoomInfo turns malformed or incomplete JSON into a default RoomInfo rather
                // than failing.
                val roomInfo = parseRoomInfo(data!!)
                setRoomInfo(roomInfo)
                // afterEnterRoom receives the merged state value, not the parsed roomInfo, so it
                // sees the schedule fields that setRoomInfo kept.
                RoomStoreAccessor.getStore().afterEnterRoom(roomInfoState.value)
                completion?.onSuccess()
            } else {
                logger.log(2, "createAndJoinRoom onError: $code, $errorMsg")
                completion?.onFailure(code, errorMsg!!)
            }
        }
    }

    override fun endRoom(completion: CompletionHandler?) {
        // The ID is read before the call so that leaveRoom on the accessor's store gets the room
        // that was ended, even if roomInfoState changes before the callback.
        val roomID = roomInfoState.value.roomID
        roomEngine.call("roomStore.endRoom", "") { code, errorMsg, data ->
            if (code == 0) {
                logger.log(0, "endRoom onSuccess")
                RoomStoreAccessor.getStore().leaveRoom(roomID)
                completion?.onSuccess()
            } else {
                logger.log(2, "endRoom onError: $code, $errorMsg")
                completion?.onFailure(code, errorMsg!!)
            }
        }
    }

    override fun getPendingCalls(
        roomID: String,
        cursor: String,
        completion: ListResultCompletionHandler<RoomCall>?
    ) {
        // Each page holds at most pageSize entries.
        invitationManager.getInvitationList(
            roomID, cursor, pageSize, InvitationListCallbackAdapter(completion)
        )
    }

    override fun getRoomInfo(roomID: String, completion: GetRoomInfoCompletionHandler?) {
        val param = mapOf("roomID" to roomID)
        val json = GsonHolder.gson.toJson(param)
        // Unlike join and create, the parsed info goes only to the completion and is not written
        // to roomInfoState.
        roomEngine.call("roomStore.getRoomInfo", json) { code, errorMsg, data ->
            if (code == 0) {
                val roomInfo = parseRoomInfo(data!!)
                completion?.onSuccess(roomInfo)
            } else {
                completion?.onFailure(code, errorMsg!!)
            }
        }
    }

    override fun getScheduledAttendees(
        roomID: String,
        cursor: String,
        completion: ListResultCompletionHandler<RoomUser>?
    ) {
        conferenceListManager.fetchAttendeeList(
            roomID,
            cursor,
            pageSize,
            ScheduledAttendeesCallback(roomID, this, completion)
        )
    }

    override fun getScheduledRoomList(
        cursor: String,
        completion: ListResultCompletionHandler<RoomInfo>?
    ) {
        // Only conferences that have not started or are running are requested. The incoming cursor
        // is also handed to the callback along with this store.
        conferenceListManager.fetchScheduledConferenceList(
            listOf(
                TUIConferenceListManager.ConferenceStatus.NOT_STARTED,
                TUIConferenceListManager.ConferenceStatus.RUNNING
            ),
            cursor,
            pageSize,
            ScheduledConferenceListCallback(
                cursor,
                this,
                completion
            )
        )
    }

    override fun joinRoom(
        roomID: String,
        roomType: RoomType,
        password: String,
        completion: CompletionHandler?
    ) {
        // The password travels inside the JSON payload alongside the room ID and type.
        val param = mapOf(
            "roomID" to roomID,
            "roomType" to roomType.value,
            "password" to password
        )
        DeviceStore.shared().setFocus(DeviceFocusOwner.Room)
        RoomStoreAccessor.getStore().beforeEnterRoom(roomID)
        val json = GsonHolder.gson.toJson(param)
        roomEngine.call("roomStore.joinRoom", json) { code, errorMsg, data ->
            if (code == 0) {
                logger.log(0, "joinRoom onSuccess")
                val roomInfo = parseRoomInfo(data!!)
                setRoomInfo(roomInfo)
                RoomStoreAccessor.getStore().afterEnterRoom(roomInfoState.value)
                completion?.onSuccess()
            } else {
                logger.log(2, "joinRoom onError: $code, $errorMsg")
                completion?.onFailure(code, errorMsg!!)
            }
        }
    }

    override fun leaveRoom(completion: CompletionHandler?) {
        // Read before the engine call for the same reason as in endRoom. The success log prints
        // whatever roomInfoState holds when the callback runs.
        val roomID = roomInfoState.value.roomID
        roomEngine.call("roomStore.leaveRoom", "") { code, errorMsg, data ->
            if (code == 0) {
                logger.log(0, "leaveRoom onSuccess ${roomInfoState.value}")
                RoomStoreAccessor.getStore().leaveRoom(roomID)
                completion?.onSuccess()
            } else {
                logger.log(2, "leaveRoom onError: $code, $errorMsg")
                completion?.onFailure(code, errorMsg!!)
            }
        }
    }

    override fun rejectCall(
        roomID: String,
        reason: CallRejectionReason,
        completion: CompletionHandler?
    ) {
        // The when is used as an expression over the enum, so a new CallRejectionReason value will
        // not compile until it is mapped here.
        invitationManager.reject(
            roomID,
            when (reason) {
                CallRejectionReason.REJECTED ->
                    TUIConferenceInvitationManager.RejectedReason.REJECT_TO_ENTER

                CallRejectionReason.IN_OTHER_ROOM ->
                    TUIConferenceInvitationManager.RejectedReason.IN_OTHER_CONFERENCE
            },
            ActionCallbackAdapter(completion)
        )
    }

    override fun removeRoomListener(listener: RoomListener) {
        listenerRegistry.removeListener(listener)
    }

    override fun removeScheduledAttendees(
        roomID: String,
        userIDList: List<String>,
        completion: CompletionHandler?
    ) {
        conferenceListManager.removeAttendeesByAdmin(
            roomID,
            userIDList,
            ActionCallbackAdapter(completion)
        )
    }

    /**
     * Clears only the three state flows; registered listeners and engine observers stay in place.
     */
    override fun reset() {
        logger.log(0, "reset")
        allRoomListState.value = emptyList()
        roomIdState.value = ""
        roomInfoState.value = RoomInfo()
    }

    override fun scheduleRoom(
        roomID: String,
        options: ScheduleRoomOptions,
        completion: CompletionHandler?
    ) {
        conferenceListManager.scheduleConference(
            RoomModelConverter.toConferenceInfo(roomID, options),
            ActionCallbackAdapter(completion)
        )
    }

    override fun updateRoomInfo(
        roomID: String,
        options: UpdateRoomOptions,
        modifyFlagList: List<UpdateRoomOptions.ModifyFlag>,
        completion: CompletionHandler?
    ) {
        // ORs each flag's value into one bitmask. Flags with values 1 and 4 give 5, an empty list
        // gives 0, and a repeated flag leaves the result unchanged.
        val flags = modifyFlagList.fold(0) { acc, flag -> acc or flag.value }
        val param = mapOf("roomID" to roomID, "options" to options, "modifyFlag" to flags)
        val json = GsonHolder.gson.toJson(param)
        roomEngine.call("roomStore.updateRoomInfo", json, CompletionHandlerCallback(completion))
    }

    override fun updateScheduledRoom(
        roomID: String,
        options: ScheduleRoomOptions,
        modifyFlagList: List<ScheduleRoomOptions.ModifyFlag>,
        completion: CompletionHandler?
    ) {
        // Each of the three known flags is checked once, so duplicates in modifyFlagList collapse
        // to one entry, and any other flag in the list is not forwarded.
        val conferenceModifyFlagList = mutableListOf<TUIConferenceListManager.ConferenceModifyFlag>()
        if (modifyFlagList.contains(ScheduleRoomOptions.ModifyFlag.ROOM_NAME)) {
            conferenceModifyFlagList.add(TUIConferenceListManager.ConferenceModifyFlag.ROOM_NAME)
        }
        if (modifyFlagList.contains(ScheduleRoomOptions.ModifyFlag.SCHEDULE_START_TIME)) {
            conferenceModifyFlagList.add(TUIConferenceListManager.ConferenceModifyFlag.SCHEDULE_START_TIME)
        }
        if (modifyFlagList.contains(ScheduleRoomOptions.ModifyFlag.SCHEDULE_END_TIME)) {
            conferenceModifyFlagList.add(TUIConferenceListManager.ConferenceModifyFlag.SCHEDULE_END_TIME)
        }
        conferenceListManager.updateConferenceInfo(
            RoomModelConverter.toConferenceInfo(roomID, options),
            conferenceModifyFlagList,
            ActionCallbackAdapter(completion)
        )
    }

    // Appends the users of newList whose IDs are not yet in currentList.
    fun mergeUsers(currentList: List<RoomUser>, newList: List<RoomUser>): List<RoomUser> {
        // Only currentList is deduplicated against. Current [a, b] with new [b, c, c] gives [a, b,
        // c, c], and order is kept with the current users first.
        val existingIds = currentList.map { it.userID }.toSet()
        val usersToAdd = newList.filter { it.userID !in existingIds }
        return currentList + usersToAdd
    }

    companion object {
        /**
         * Kotlin's lazy is synchronized by default, so concurrent first accesses get the same
         * instance from RoomStoreFactory.
         */
        val shared: RoomStoreImpl by lazy { RoomStoreFactory.instance() }

        // Reads the "roomInfo" field of an engine result; any failure yields a default RoomInfo.
        @Suppress("UNCHECKED_CAST")
        private fun parseRoomInfo(json: String): RoomInfo {
            // Streams through only the top-level keys, skipping values until the first "roomInfo".
            // For {"code":0,"roomInfo":{...}} it skips code and decodes the nested object. A
            // non-object top level or a missing key yields a default RoomInfo, and any parse
            // exception is caught and also yields the default.
            return runCatching {
                JsonReader(StringReader(json)).use { reader ->
                    var roomInfo: RoomInfo? = null
                    if (reader.peek() == JsonToken.BEGIN_OBJECT) {
                        reader.beginObject()
                        while (reader.hasNext()) {
                            val key = reader.nextName()
                            if (key == "roomInfo") {
                                roomInfo = GsonHolder.gson.fromJson(reader, RoomInfo::class.java)
                                break
                            } else {
                                reader.skipValue()
                            }
                        }
                        // After the break the reader still sits inside the object with names
                        // possibly left, so endObject would throw there and turn a parsed result
                        // into the default. It is only called after a full scan that found
                        // nothing.
                        if (roomInfo == null) reader.endObject()
                    }
                    roomInfo ?: RoomInfo()
                }
            }.getOrDefault(RoomInfo())
        }
    }
}
