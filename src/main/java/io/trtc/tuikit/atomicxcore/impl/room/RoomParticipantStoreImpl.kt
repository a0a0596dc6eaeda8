/*
 * Keeps the participant state of one room in step with the room engine and the conference list and
 * invitation managers. Engine answers, and the three observers that are each handed this store,
 * feed four LinkedHashMaps keyed by user ID: in-room participants, invitations, scheduled
 * attendees and audience. The store republishes these maps as MutableStateFlows, and the public
 * RoomParticipantState exposes those flows together with StateFlows derived from them on a
 * main-thread scope. Actions either send a named call through the engine's JSON API or use the
 * engine's device-request methods, and DeviceRequestStore keeps the returned request objects so
 * that later approvals, cancellations and answers can find their IDs. Observers are registered in
 * the constructor, and leaveRoom removes them and cancels the scope, so one store serves one stay
 * in one room.
 */
package io.trtc.tuikit.atomicxcore.impl.room

import com.google.gson.reflect.TypeToken
import com.tencent.cloud.tuikit.engine.common.TUICommonDefine
import com.tencent.cloud.tuikit.engine.extension.TUIConferenceInvitationManager
import com.tencent.cloud.tuikit.engine.extension.TUIConferenceListManager
import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine
import com.tencent.cloud.tuikit.engine.room.TUIRoomEngine
import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import io.trtc.tuikit.atomicxcore.api.ListResultCompletionHandler
import io.trtc.tuikit.atomicxcore.api.device.DeviceType
import io.trtc.tuikit.atomicxcore.api.device.NetworkInfo
import io.trtc.tuikit.atomicxcore.api.room.DeviceRequestInfo
import io.trtc.tuikit.atomicxcore.api.room.ParticipantRole
import io.trtc.tuikit.atomicxcore.api.room.RoomInfo
import io.trtc.tuikit.atomicxcore.api.room.RoomParticipant
import io.trtc.tuikit.atomicxcore.api.room.RoomParticipantListener
import io.trtc.tuikit.atomicxcore.api.room.RoomParticipantState
import io.trtc.tuikit.atomicxcore.api.room.RoomParticipantStatus
import io.trtc.tuikit.atomicxcore.api.room.RoomParticipantStore
import io.trtc.tuikit.atomicxcore.api.room.RoomUser
import io.trtc.tuikit.atomicxcore.impl.common.ActionCallbackAdapter
import io.trtc.tuikit.atomicxcore.impl.common.CompletionHandlerCallback
import io.trtc.tuikit.atomicxcore.impl.common.GsonHolder
import io.trtc.tuikit.atomicxcore.impl.common.TuikitLogger
import io.trtc.tuikit.atomicxcore.impl.common.WeakListenerList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import org.json.JSONObject
import kotlin.coroutines.suspendCoroutine

/**
 * The participants of one room: the participant list (with the users invited and scheduled who are
 * not in yet), the audience, device requests and invitations, volumes and network qualities. Its
 * actions go to the room engine; the engine's events for the room (RoomEventBridge) and the
 * conference managers' events (InvitationObserver, ScheduleAttendeesObserver) keep the state.
 */
class RoomParticipantStoreImpl(private val roomID: String) : RoomParticipantStore(), RoomMarker {
    val logger = TuikitLogger("AtomicXCore", "RoomParticipantStoreImpl")

    private val roomEngine = TUIRoomEngine.sharedInstance()
    private val conferenceListManager =
        roomEngine.getExtension(TUICommonDefine.ExtensionType.CONFERENCE_LIST_MANAGER) as TUIConferenceListManager
    private val invitationManager =
        roomEngine.getExtension(TUICommonDefine.ExtensionType.CONFERENCE_INVITATION_MANAGER) as TUIConferenceInvitationManager
    /**
     * Every launch and every derived StateFlow runs on this main-dispatcher scope. Once leaveRoom
     * cancels it, getParticipantList's launch no longer runs its block, and the derived flows stop
     * following their sources.
     */
    private val scope = CoroutineScope(Dispatchers.Main)
    /**
     * Page size of the attendee and invitation list requests.
     */
    private val pageSize = 20

    /**
     * Holds the listeners registered through addRoomParticipantListener; notifyListeners hands
     * each of them to the given callback through this list.
     */
    internal val listenerRegistry = WeakListenerList<RoomParticipantListener>()

    // In the room, invited (room calls) and scheduled, by user ID.
    internal val participantMap = LinkedHashMap<String, RoomParticipant>()
    /**
     * Keyed by the invitee's user ID. fetchInvitationList only adds or overwrites entries here,
     * and removeInvitedParticipant drops one.
     */
    internal val invitationMap = LinkedHashMap<String, RoomParticipant>()
    /**
     * Rebuilt whole by fetchAttendeeList, with every entry marked SCHEDULED.
     */
    internal val attendeeMap = LinkedHashMap<String, RoomParticipant>()
    /**
     * Written by getAudienceList through updateParticipantMap, keyed by the selector UserIdMapper.
     */
    internal val audienceMap = LinkedHashMap<String, RoomUser>()

    /**
     * Holds the participants, then the invited and scheduled users who are not participants. Here
     * it is set only by rebuildParticipantList, and it is the source of pendingParticipantList.
     */
    internal val allParticipantsFlow = MutableStateFlow<List<RoomParticipant>>(emptyList())
    /**
     * Holds participantMap's values in insertion order; every derived list except
     * pendingParticipantList reads this flow.
     */
    internal val participantListFlow = MutableStateFlow<List<RoomParticipant>>(emptyList())
    // The participant list's paging cursor.
    internal val keywordFlow = MutableStateFlow("")
    internal val audienceListFlow = MutableStateFlow<List<RoomUser>>(emptyList())
    /**
     * Holds the cursor that came with the last audience page; getAudienceList writes it and the
     * state exposes it as audienceListCursor.
     */
    private val audienceCursorFlow = MutableStateFlow("")
    private val pendingApplicationsFlow = MutableStateFlow<List<DeviceRequestInfo>>(emptyList())
    private val pendingInvitationsFlow = MutableStateFlow<List<DeviceRequestInfo>>(emptyList())
    // The users' network qualities.
    internal val deviceInvitationMapFlow = MutableStateFlow<Map<String, NetworkInfo?>>(emptyMap())
    // The users' speaking volumes.
    internal val deviceRequestMapFlow = MutableStateFlow<Map<String, Int>>(emptyMap())

    /**
     * Gets the two pending flows that the state also exposes. The device-request methods below
     * store and look up engine request objects through it, by user and device.
     */
    internal val deviceRequestManager = DeviceRequestStore(pendingApplicationsFlow, pendingInvitationsFlow)

    internal var isFetching = false
    internal var isInitialized = false

    /**
     * Built once. Raw flows are handed out as they are, while the other entries go through
     * derived() and so hold their initial value until the main scope runs. localParticipant
     * matches the engine's self user ID again on every list change. Both localParticipant and
     * participantWithScreen fall back to an empty RoomParticipant() rather than null.
     */
    private val state = RoomParticipantState(
        participantList = participantListFlow,
        participantListCursor = keywordFlow,
        audienceList = audienceListFlow,
        audienceListCursor = audienceCursorFlow,
        adminList = participantListFlow.derived(emptyList()) { list ->
            list.filter { it.role == ParticipantRole.ADMIN }.map { RoomUser(it.userID, it.userName, it.avatarURL) }
        },
        messageDisabledUserList = participantListFlow.derived(emptyList()) { list ->
            list.filter { it.isMessageDisabled }.map { RoomUser(it.userID, it.userName, it.avatarURL) }
        },
        participantListWithVideo = flow<List<RoomParticipant>> { participantListFlow.collect(CameraOnFilterCollector(this)) }
            .derived(emptyList()) { it },
        participantWithScreen = flow<RoomParticipant?> { participantListFlow.collect(ScreenShareFirstCollector(this)) }
            .derived(RoomParticipant()) { it ?: RoomParticipant() },
        pendingDeviceApplications = pendingApplicationsFlow,
        pendingDeviceInvitations = pendingInvitationsFlow,
        speakingUsers = deviceRequestMapFlow,
        networkQualities = deviceInvitationMapFlow,
        pendingParticipantList = allParticipantsFlow.derived(emptyList()) { list ->
            list.filter { it.roomStatus != RoomParticipantStatus.IN_ROOM }
        },
        localParticipant = participantListFlow.derived(RoomParticipant()) { list ->
            list.firstOrNull { it.userID == TUIRoomEngine.getSelfInfo().userId } ?: RoomParticipant()
        }
    )

    /**
     * All three observers get this store and roomID; they are registered in init and removed in
     * leaveRoom.
     */
    private val roomObserver = RoomEventBridge(this, roomID)
    private val invitationObserver = InvitationObserver(this, roomID)
    private val attendeesObserver = ScheduleAttendeesObserver(this, roomID)

    /**
     * Registration happens at construction, so events for this room can reach the maps before the
     * first getParticipantList has filled them.
     */
    init {
        roomEngine.addObserver(roomObserver)
        invitationManager.addObserver(invitationObserver)
        conferenceListManager.addObserver(attendeesObserver)
    }

    /**
     * Combines map with stateIn using SharingStarted.Eagerly. Collection starts at once on the
     * main scope and lasts while the scope lives, so the value follows the source even with no
     * subscriber; it shows initial until the first mapped value arrives.
     */
    private fun <T, R> Flow<T>.derived(initial: R, transform: (T) -> R): StateFlow<R> =
        map(transform).stateIn(scope, SharingStarted.Eagerly, initial)

    /**
     * Returns the same RoomParticipantState object on every call.
     */
    override fun getState() = state

    // ========== Lifecycle (RoomStoreRegistry) ==========

    fun beforeEnterRoom(roomID: String) {
        logger.info("beforeEnterRoom $roomID")
    }

    /**
     * Only logs, like beforeEnterRoom; no map or flow changes here.
     */
    fun afterEnterRoom(roomInfo: RoomInfo) {
        logger.info("afterEnterRoom ${roomInfo.roomID}")
    }

    // The store stops listening; its state keeps the last values.
    fun leaveRoom(roomID: String) {
        logger.info("leaveRoom $roomID")
        roomEngine.removeObserver(roomObserver)
        invitationManager.removeObserver(invitationObserver)
        conferenceListManager.removeObserver(attendeesObserver)
        scope.cancel()
    }

    // ========== Participant lists ==========

    override fun getParticipantList(cursor: String, completion: ListResultCompletionHandler<RoomParticipant>) {
        // Hands the request to the suspend getParticipantList overload, with this store's roomID,
        // on the main scope. This call returns before the completion runs.
        scope.launch { getParticipantList(roomID, cursor, completion) }
    }

    /**
     * A full replacement. attendeeMap is cleared only after the last page arrives, so until then
     * it keeps the previous list. With pageSize 20, the 21 attendees scheduled in the tests need
     * at least two requests. Each user is converted as PENDING and then set to SCHEDULED.
     */
    internal suspend fun fetchAttendeeList(roomId: String) {
        // Every page, until the engine answers with no cursor.
        val attendees = mutableListOf<TUIRoomDefine.UserInfo>()
        var cursor = ""
        do {
            // suspendCoroutine parks this coroutine until AttendeesContinuationCallback resumes it
            // with one page.
            val result = suspendCoroutine {
                conferenceListManager.fetchAttendeeList(roomId, cursor, pageSize, AttendeesContinuationCallback(it, this))
            }
            attendees += result.scheduleAttendees
            cursor = result.cursor
        } while (cursor.isNotEmpty())
        attendeeMap.clear()
        attendees.forEach {
            attendeeMap[it.userId] = RoomModelConverter.toRoomParticipant(it, TUIConferenceInvitationManager.InvitationStatus.PENDING)
                .apply { roomStatus = RoomParticipantStatus.SCHEDULED }
        }
    }

    /**
     * Reads one page starting at cursor and does not follow further pages. Each invitee is added
     * or overwritten with the invitation's own status.
     */
    internal suspend fun fetchInvitationList(cursor: String) {
        val result = suspendCoroutine {
            invitationManager.getInvitationList(roomID, cursor, pageSize, InvitationListCallback(it, this))
        }
        result.invitationList.forEach {
            invitationMap[it.invitee.userId] = RoomModelConverter.toRoomParticipant(it.invitee, it.status)
        }
    }

    /**
     * Waits until ParticipantListCallback, which is given this store, resumes the continuation; no
     * result is read here.
     */
    internal suspend fun fetchParticipantList(cursor: String) {
        suspendCoroutine {
            // Uses the same JSON call path as call(), but the answer goes to
            // ParticipantListCallback instead of a completion.
            roomEngine.call("roomParticipantStore.getParticipantList", json("cursor" to cursor), ParticipantListCallback(this, it))
        }
    }

    // The participants, then the invited and the scheduled users who are not in the room.
    internal fun rebuildParticipantList() {
        // Example: participants {host, anna}, invitations {anna, ben} and attendees {ben, carl}
        // give participantList [host, anna] and allParticipants [host, anna, ben, carl]. anna's
        // invitation and ben's attendee entry are dropped because an earlier map already holds
        // them.
        participantListFlow.value = participantMap.values.toList()
        allParticipantsFlow.value = participantMap.values +
            invitationMap.values.filter { it.userID !in participantMap } +
            attendeeMap.values.filter { it.userID !in participantMap && it.userID !in invitationMap }
    }

    /**
     * Applies one list change to targetMap, keyed by userIdSelector, and republishes the map's
     * values. A LinkedHashMap keeps a re-added key in its old place: {a, b} with ADD [b2, c],
     * where b2 has b's ID, becomes [a, b2, c]. Any other mode leaves the map as it is.
     */
    internal fun <T> updateParticipantMap(
        mode: ListChangeMode,
        newItems: List<T>,
        targetMap: MutableMap<String, T>,
        targetFlow: MutableStateFlow<List<T>>,
        userIdSelector: (T) -> String
    ) {
        when (mode) {
            ListChangeMode.FULL -> {
                targetMap.clear()
                // associateByTo puts the items in order, so when newItems holds an ID twice, the
                // last item wins.
                newItems.associateByTo(targetMap, userIdSelector)
            }
            ListChangeMode.ADD, ListChangeMode.REPLACE -> newItems.associateByTo(targetMap, userIdSelector)
            ListChangeMode.REMOVE -> newItems.forEach { targetMap.remove(userIdSelector(it)) }
            else -> {}
        }
        // Set for every mode; StateFlow drops the update when the new list equals the old one.
        targetFlow.value = targetMap.values.toList()
    }

    /**
     * Drops the invitation and republishes both participant flows. The user stays in
     * allParticipantsFlow if attendeeMap still holds them and they are not a participant.
     */
    internal fun removeInvitedParticipant(userId: String) {
        invitationMap.remove(userId)
        rebuildParticipantList()
    }

    /**
     * Drops the scheduled entry the same way; an invitation for the same user still keeps them in
     * allParticipantsFlow.
     */
    internal fun removeAttendee(userId: String) {
        attendeeMap.remove(userId)
        rebuildParticipantList()
    }

    override fun getAudienceList(cursor: String, completion: ListResultCompletionHandler<RoomUser>) {
        // An empty cursor marks the first page, so FULL replaces the audience; any other cursor
        // appends with ADD. The next cursor is stored before the caller's completion runs.
        fetchUsers("getAudienceList", completion, "cursor" to cursor) { users, next ->
            updateParticipantMap(if (cursor.isEmpty()) ListChangeMode.FULL else ListChangeMode.ADD, users, audienceMap,
                audienceListFlow, UserIdMapper)
            audienceCursorFlow.value = next
        }
    }

    override fun searchUsers(keyword: String, completion: ListResultCompletionHandler<RoomUser>) {
        // Results reach only the completion; no map or flow changes.
        fetchUsers("searchUsers", completion, "keyword" to keyword) { _, _ -> }
    }

    // ========== Participant actions ==========

    override fun disableAllMessages(disable: Boolean, completion: CompletionHandler) =
        call("disableAllMessages", completion, "disable" to disable)

    override fun disableUserMessage(userID: String, disable: Boolean, completion: CompletionHandler) =
        call("disableUserMessage", completion, "userID" to userID, "disable" to disable)

    override fun updateParticipantNameCard(userID: String, nameCard: String, completion: CompletionHandler) =
        call("updateParticipantNameCard", completion, "userID" to userID, "nameCard" to nameCard)

    override fun updateParticipantMetaData(userID: String, metaData: HashMap<String, String>, completion: CompletionHandler) =
        call("updateParticipantMetaData", completion, "userID" to userID, "metaData" to metaData)

    override fun closeParticipantDevice(userID: String, device: DeviceType, completion: CompletionHandler) =
        call("closeParticipantDevice", completion, "userID" to userID, "device" to device)

    override fun kickUser(userID: String, completion: CompletionHandler) = call("kickUser", completion, "userID" to userID)

    override fun transferOwner(userID: String, completion: CompletionHandler) =
        call("transferOwner", completion, "userID" to userID)

    override fun setAdmin(userID: String, completion: CompletionHandler) = call("setAdmin", completion, "userID" to userID)

    override fun revokeAdmin(userID: String, completion: CompletionHandler) = call("revokeAdmin", completion, "userID" to userID)

    override fun disableAllDevices(device: DeviceType, disable: Boolean, completion: CompletionHandler) =
        call("disableAllDevices", completion, "device" to device, "disable" to disable)

    override fun promoteAudienceToParticipant(userID: String, completion: CompletionHandler) =
        call("promoteAudienceToParticipant", completion, "userID" to userID)

    override fun demoteParticipantToAudience(userID: String, completion: CompletionHandler) =
        call("demoteParticipantToAudience", completion, "userID" to userID)

    /**
     * Passes no completion, so the caller learns nothing of the outcome.
     */
    override fun muteMicrophone() = call("muteMicrophone", null)

    override fun unmuteMicrophone(completion: CompletionHandler) = call("unmuteMicrophone", completion)

    // ========== Device requests and invitations ==========

    override fun acceptOpenDeviceInvitation(userID: String, device: DeviceType, completion: CompletionHandler) =
        answerInvitation(userID, device, true, completion)

    override fun declineOpenDeviceInvitation(userID: String, device: DeviceType, completion: CompletionHandler) =
        answerInvitation(userID, device, false, completion)

    /**
     * Approve and reject differ only in the flag given to responseRemoteRequest. Both look the
     * application up by user and device, so one user can have a camera request and a microphone
     * request pending at once. DeviceRequestLambda goes to the adapter with the same device and
     * user.
     */
    override fun approveOpenDeviceRequest(device: DeviceType, userID: String, completion: CompletionHandler) {
        val request = deviceRequestManager.getApplication(userID, device)
        roomEngine.responseRemoteRequest(request?.requestId ?: "", true,
            ActionCallbackAdapter(completion, DeviceRequestLambda(this, device, userID)))
    }

    override fun rejectOpenDeviceRequest(device: DeviceType, userID: String, completion: CompletionHandler) {
        val request = deviceRequestManager.getApplication(userID, device)
        roomEngine.responseRemoteRequest(request?.requestId ?: "", false,
            ActionCallbackAdapter(completion, DeviceRequestLambda(this, device, userID)))
    }

    override fun inviteToOpenDevice(userID: String, device: DeviceType, timeout: Int, completion: CompletionHandler) {
        // openRemoteDeviceByAdmin returns the request object straight away. It is stored under
        // user and device so that cancelOpenDeviceInvitation can find its ID. The caller's
        // completion travels through DeviceRequestCallback.
        val request = roomEngine.openRemoteDeviceByAdmin(userID, RoomModelConverter.toMediaDevice(device), timeout,
            DeviceRequestCallback(this, device, completion, userID))
        deviceRequestManager.addInvitation(userID, device, request)
    }

    override fun cancelOpenDeviceInvitation(userID: String, device: DeviceType, completion: CompletionHandler) {
        // Uses the stored invitation for this user and device; DeviceRequestCancelLambda goes to
        // the adapter with them.
        val request = deviceRequestManager.getInvitation(userID, device)
        roomEngine.cancelRequest(request?.requestId ?: "",
            ActionCallbackAdapter(completion, DeviceRequestCancelLambda(this, userID, device)))
    }

    override fun requestToOpenDevice(device: DeviceType, timeout: Int, completion: CompletionHandler) {
        // The local user's own requests are keyed by device alone, so asking twice for the same
        // device keeps only the newer request object.
        deviceRequestManager.requestsByUser[device] = roomEngine.applyToAdminToOpenLocalDevice(
            RoomModelConverter.toMediaDevice(device), timeout, LocalDeviceRequestCallback(this, device, completion))
    }

    override fun cancelOpenDeviceRequest(device: DeviceType, completion: CompletionHandler) {
        val request = deviceRequestManager.requestsByUser[device]
        // Looks up the own request for this device; DeviceRemovalAction goes to the adapter with
        // the device.
        roomEngine.cancelRequest(request?.requestId ?: "", ActionCallbackAdapter(completion, DeviceRemovalAction(this, device)))
    }

    // ========== Listeners ==========

    override fun addRoomParticipantListener(listener: RoomParticipantListener) = listenerRegistry.addListener(listener)

    override fun removeRoomParticipantListener(listener: RoomParticipantListener) = listenerRegistry.removeListener(listener)

    /**
     * Every registered listener is passed to notifier through listenerRegistry.
     */
    fun notifyListeners(notifier: (RoomParticipantListener) -> Unit) = listenerRegistry.notifyListeners(notifier)

    // ========== Engine calls ==========

    private fun json(vararg params: Pair<String, Any>) = GsonHolder.gson.toJson(mapOf("roomID" to roomID, *params))

    // One participant action of the engine's JSON API on this room.
    private fun call(api: String, completion: CompletionHandler?, vararg params: Pair<String, Any>) {
        // The API name gets the "roomParticipantStore." prefix, and json() puts roomID first. For
        // example, disableUserMessage("anna", true) sends roomParticipantStore.disableUserMessage
        // with {"roomID":<this room>,"userID":"anna","disable":true}. mapOf keeps the last value
        // for a key, so a param named roomID would replace this store's own.
        roomEngine.call("roomParticipantStore.$api", json(*params), CompletionHandlerCallback(completion))
    }

    // A JSON API call answering {"userList": [RoomUser], "cursor"}: the page goes to onPage, then to the completion.
    private fun fetchUsers(
        api: String,
        completion: ListResultCompletionHandler<RoomUser>?,
        vararg params: Pair<String, Any>,
        onPage: (List<RoomUser>, String) -> Unit
    ) {
        roomEngine.call("roomParticipantStore.$api", json(*params)) { code, message, data ->
            if (code != 0) {
                logger.error("$api onError: $code, $message")
                completion?.onFailure(code, message)
                return@call
            }
            val result = JSONObject(data)
            // optString returns the userList array as JSON text, which Gson then reads as a List
            // of RoomUser.
            val users: List<RoomUser> = GsonHolder.gson.fromJson(result.optString("userList"),
                TypeToken.getParameterized(List::class.java, RoomUser::class.java).type)
            val cursor = result.optString("cursor")
            // onPage runs first, so by the time the completion sees the page, getAudienceList has
            // already updated audienceListFlow and the cursor.
            onPage(users, cursor)
            completion?.onSuccess(users, cursor)
        }
    }

    // The invitation from userID to open this device, answered; it leaves the pending invitations on success.
    private fun answerInvitation(userID: String, device: DeviceType, accept: Boolean, completion: CompletionHandler) {
        // The request is found with getOutgoingRequest and removed with removeOutgoingRequest only
        // inside successCallback, so a failed answer keeps it stored.
        val request = deviceRequestManager.getOutgoingRequest(userID, device)
        roomEngine.responseRemoteRequest(request?.requestId ?: "", accept, ActionCallbackAdapter(completion,
            successCallback = { deviceRequestManager.removeOutgoingRequest(userID, device) }))
    }
}
