/*
 * Robolectric tests of RoomParticipantStore against the engine's ConferenceServer. The server's
 * methods play the other users (joining, answering calls and device invitations, asking for
 * devices, kicking), while the local user, host, acts through the store. The listener turns each
 * callback into a short string in events, so a test can assert the exact order of callbacks, and
 * participant(), ids() and getState() read the published flows. Results are checked only after
 * idleMain, or a looper advance, has run the queued work.
 */
package io.trtc.tuikit.atomicxcore.room

import android.os.Looper
import com.tencent.cloud.tuikit.engine.common.TUICommonDefine
import com.tencent.cloud.tuikit.engine.room.ConferenceServer
import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine.MediaDevice
import com.tencent.cloud.tuikit.engine.room.TUIRoomEngine
import io.trtc.tuikit.atomicxcore.TestCompletion
import io.trtc.tuikit.atomicxcore.api.device.DeviceStatus
import io.trtc.tuikit.atomicxcore.api.device.DeviceType
import io.trtc.tuikit.atomicxcore.api.device.NetworkQuality
import io.trtc.tuikit.atomicxcore.api.room.CreateRoomOptions
import io.trtc.tuikit.atomicxcore.api.room.DeviceRequestInfo
import io.trtc.tuikit.atomicxcore.api.room.KickedOutOfRoomReason
import io.trtc.tuikit.atomicxcore.api.room.ParticipantRole
import io.trtc.tuikit.atomicxcore.api.room.RoomParticipant
import io.trtc.tuikit.atomicxcore.api.room.RoomParticipantListener
import io.trtc.tuikit.atomicxcore.api.room.RoomParticipantStatus
import io.trtc.tuikit.atomicxcore.api.room.RoomParticipantStore
import io.trtc.tuikit.atomicxcore.api.room.RoomStore
import io.trtc.tuikit.atomicxcore.api.room.RoomType
import io.trtc.tuikit.atomicxcore.api.room.RoomUser
import io.trtc.tuikit.atomicxcore.api.room.ScheduleRoomOptions
import io.trtc.tuikit.atomicxcore.idleMain
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class RoomParticipantStoreTest {
    private val server = ConferenceServer.getInstance()
    /**
     * Keeps one line per listener callback, in the order received, across the whole test.
     */
    private val events = mutableListOf<String>()
    /**
     * Each override appends the event kind and the user IDs involved, so assertions compare whole
     * sequences instead of single calls.
     */
    private val listener = object : RoomParticipantListener() {
        override fun onParticipantJoined(participant: RoomUser) {
            events.add("joined ${participant.userID}")
        }

        override fun onParticipantLeft(participant: RoomUser) {
            events.add("left ${participant.userID}")
        }

        override fun onAudiencePromotedToParticipant(userInfo: RoomUser) {
            events.add("promoted ${userInfo.userID}")
        }

        override fun onParticipantDemotedToAudience(userInfo: RoomUser) {
            events.add("demoted ${userInfo.userID}")
        }

        override fun onAdminSet(userInfo: RoomUser) {
            events.add("admin ${userInfo.userID}")
        }

        override fun onAdminRevoked(userInfo: RoomUser) {
            events.add("not admin ${userInfo.userID}")
        }

        override fun onKickedFromRoom(reason: KickedOutOfRoomReason, message: String) {
            events.add("kicked $reason")
        }

        override fun onOwnerChanged(newOwner: RoomUser, oldOwner: RoomUser) {
            events.add("owner ${oldOwner.userID} -> ${newOwner.userID}")
        }

        override fun onDeviceRequestReceived(request: DeviceRequestInfo) {
            events.add("request ${request.device} from ${request.senderUserID}")
        }

        override fun onDeviceRequestApproved(request: DeviceRequestInfo, operator: RoomUser) {
            events.add("request ${request.device} approved")
        }

        override fun onDeviceInvitationReceived(invitation: DeviceRequestInfo) {
            events.add("invitation ${invitation.device} from ${invitation.senderUserID}")
        }

        override fun onDeviceInvitationAccepted(invitation: DeviceRequestInfo, operator: RoomUser) {
            events.add("invitation ${invitation.device} accepted by ${operator.userID}")
        }

        override fun onDeviceInvitationDeclined(invitation: DeviceRequestInfo, operator: RoomUser) {
            events.add("invitation ${invitation.device} declined by ${operator.userID}")
        }

        override fun onDeviceInvitationTimeout(invitation: DeviceRequestInfo) {
            events.add("invitation ${invitation.device} timed out")
        }

        override fun onAllMessagesDisabled(disable: Boolean, operator: RoomUser) {
            events.add("all messages disabled $disable by ${operator.userID}")
        }

        override fun onUserMessageDisabled(disable: Boolean, operator: RoomUser) {
            events.add("my messages disabled $disable by ${operator.userID}")
        }

        override fun onAllDevicesDisabled(device: DeviceType, disable: Boolean, operator: RoomUser) {
            events.add("all $device disabled $disable by ${operator.userID}")
        }
    }

    @Before
    fun setUp() {
        signInToRooms()
    }

    /** The local user's room with anna (and more) in it, its participant store listened to and its list fetched. */
    private fun roomWith(vararg userIDs: String, type: RoomType = RoomType.STANDARD,
                         options: CreateRoomOptions = CreateRoomOptions()): RoomParticipantStore {
        // The local user creates and owns room-1, then each given user joins through the server.
        createRoom("room-1", type, options)
        userIDs.forEach { server.joinRoom("room-1", it) }
        return listened("room-1")
    }

    /** The local user in anna's room, as a general user. */
    private fun inAnnasRoom(): RoomParticipantStore {
        server.createRoom("anna", "room-anna", 1, "")
        RoomStore.shared().joinRoom("room-anna", RoomType.STANDARD, "", null)
        idleMain()
        return listened("room-anna")
    }

    /**
     * The listener is added before the first page is fetched, and the store is returned only after
     * idleMain has let that fetch finish.
     */
    private fun listened(roomID: String): RoomParticipantStore {
        val store = RoomParticipantStore.create(roomID)
        store.addRoomParticipantListener(listener)
        store.getParticipantList("", ListResult())
        idleMain()
        return store
    }

    /**
     * single() fails the test when the user is missing or listed twice.
     */
    private fun RoomParticipantStore.participant(userID: String) =
        getState().participantList.value.single { it.userID == userID }

    /**
     * Keeps the list's order, so assertions also check where each user appears.
     */
    private fun RoomParticipantStore.ids() = getState().participantList.value.map { it.userID }

    @Test
    fun aRemoteUserJoinsAndLeaves() {
        // Called with no users, so only the owner is in the list at first.
        val store = roomWith()
        val list = ListResult<RoomParticipant>()
        store.getParticipantList("", list)
        idleMain()
        // The ListResult given to getParticipantList gets the same first page that the store
        // publishes.
        assertEquals(listOf("host"), list.list!!.map { it.userID })
        assertEquals(ParticipantRole.OWNER, store.getState().localParticipant.value.role)
        server.joinRoom("room-1", "anna")
        idleMain()
        assertEquals(listOf("host", "anna"), store.ids())
        assertEquals(RoomParticipantStatus.IN_ROOM, store.participant("anna").roomStatus)
        server.leaveRoom("room-1", "anna")
        idleMain()
        assertEquals(listOf("host"), store.ids())
        // Only anna's join and leave after the store exists produce events.
        assertEquals(listOf("joined anna", "left anna"), events)
    }

    @Test
    fun invitedAndScheduledUsersArePendingUntilTheyComeIn() {
        // More attendees than one page of twenty.
        val attendees = listOf("ben") + (1..20).map { "guest$it" }
        // The room is scheduled with 21 attendees, one more than the store's page size of 20, so
        // the full list shows only if paging goes past the first page.
        RoomStore.shared().scheduleRoom("room-1", ScheduleRoomOptions(scheduleAttendees = attendees), null)
        idleMain()
        val store = roomWith()
        RoomStore.shared().callUserToRoom("room-1", listOf("anna"), 0, null, null)
        idleMain()
        // Until she answers, anna is pending as IN_CALLING after the attendees, who are SCHEDULED.
        assertEquals(attendees.map { it to RoomParticipantStatus.SCHEDULED } + ("anna" to RoomParticipantStatus.IN_CALLING),
            store.getState().pendingParticipantList.value.map { it.userID to it.roomStatus })
        server.answerCall("room-1", "anna", true)
        idleMain()
        // Once anna accepts, she leaves the pending list and appears among the participants, while
        // every attendee stays pending.
        assertEquals(attendees, store.getState().pendingParticipantList.value.map { it.userID })
        assertEquals(listOf("host", "anna"), store.ids())
    }

    @Test
    fun adminsAndMessageBans() {
        val store = roomWith("anna")
        store.setAdmin("anna", TestCompletion())
        idleMain()
        assertEquals(ParticipantRole.ADMIN, store.participant("anna").role)
        assertEquals(listOf("anna"), store.getState().adminList.value.map { it.userID })
        // revokeAdmin and disableUserMessage are queued together, and both are applied during the
        // single idleMain.
        store.revokeAdmin("anna", TestCompletion())
        store.disableUserMessage("anna", true, TestCompletion())
        idleMain()
        assertEquals(emptyList<RoomUser>(), store.getState().adminList.value)
        assertEquals(listOf("anna"), store.getState().messageDisabledUserList.value.map { it.userID })
        store.disableAllMessages(true, TestCompletion())
        idleMain()
        // isAllMessageDisabled is read from RoomStore, not from this store.
        assertTrue(RoomStore.shared().state.currentRoom.value!!.isAllMessageDisabled)
        // Disabling anna's messages adds no event here. onUserMessageDisabled shows up in the next
        // test, where the local user is the target.
        assertEquals(listOf("joined anna", "admin anna", "not admin anna", "all messages disabled true by host"), events)
    }

    @Test
    fun theOwnerDisablingTheLocalUsersMessagesIsHeard() {
        val store = inAnnasRoom()
        // The arguments are the room, the operator anna, then the target host, followed by the
        // flag.
        server.disableUserMessage("room-anna", "anna", "host", true)
        idleMain()
        assertTrue(store.participant("host").isMessageDisabled)
        server.disableUserMessage("room-anna", "anna", "host", false)
        idleMain()
        assertFalse(store.participant("host").isMessageDisabled)
        assertEquals(listOf("my messages disabled true by anna", "my messages disabled false by anna"), events)
    }

    @Test
    fun kickTransferOwnerAndWhatAGeneralUserMayNotDo() {
        // All microphones are disabled at creation, which later makes the local unmute need an
        // admin.
        val store = roomWith("anna", "ben", options = CreateRoomOptions(isAllMicrophoneDisabled = true))
        store.kickUser("ben", TestCompletion())
        val transferred = TestCompletion()
        // kickUser and transferOwner are queued back to back, and both finish during one idleMain.
        store.transferOwner("anna", transferred)
        idleMain()
        assertTrue(transferred.succeeded)
        assertEquals(listOf("host", "anna"), store.ids())
        assertEquals(ParticipantRole.OWNER, store.participant("anna").role)
        // After the transfer, the local user is a general user, so the next kick is refused with
        // PERMISSION_DENIED.
        assertEquals(ParticipantRole.GENERAL_USER, store.getState().localParticipant.value.role)
        assertTrue(events.containsAll(listOf("left ben", "owner host -> anna")))
        val kick = TestCompletion()
        store.kickUser("anna", kick)
        val unmute = TestCompletion()
        store.unmuteMicrophone(unmute)
        idleMain()
        assertEquals(TUICommonDefine.Error.PERMISSION_DENIED.value, kick.code)
        assertEquals(TUICommonDefine.Error.OPEN_MICROPHONE_NEED_PERMISSION_FROM_ADMIN.value, unmute.code)
    }

    @Test
    fun theOwnerPutsTheUserOut() {
        inAnnasRoom()
        // anna, as owner, kicks the local user. The only event is the kick reason, and RoomStore
        // no longer holds room-anna as the current room.
        server.kickUser("room-anna", "anna", "host")
        idleMain()
        assertEquals(listOf("kicked KICKED_BY_ADMIN"), events)
        assertEquals("", RoomStore.shared().state.currentRoom.value!!.roomID)
    }

    @Test
    fun nameCardMetadataAndSearch() {
        val store = roomWith("anna", "ben")
        store.updateParticipantNameCard("anna", "Anna B.", TestCompletion())
        store.updateParticipantMetaData("anna", hashMapOf("seat" to "3"), TestCompletion())
        idleMain()
        assertEquals("Anna B.", store.participant("anna").nameCard)
        assertEquals(mapOf("seat" to "3"), store.participant("anna").metaData)
        val found = ListResult<RoomUser>()
        // The search runs after the name-card change, and only anna comes back.
        store.searchUsers("anna b", found)
        idleMain()
        assertEquals(listOf("anna"), found.list!!.map { it.userID })
    }

    @Test
    fun promoteAndDemoteInAWebinar() {
        // In a webinar, anna joins as audience, so she appears in the audience list but not among
        // the participants.
        val store = roomWith("anna", type = RoomType.WEBINAR)
        val audience = ListResult<RoomUser>()
        store.getAudienceList("", audience)
        idleMain()
        assertEquals(listOf("anna"), audience.list!!.map { it.userID })
        assertEquals(listOf("host"), store.ids())
        store.promoteAudienceToParticipant("anna", TestCompletion())
        idleMain()
        assertEquals(listOf("host", "anna"), store.ids())
        assertEquals(emptyList<RoomUser>(), store.getState().audienceList.value)
        val again = TestCompletion()
        // Promoting someone who is already a participant fails with INVALID_PARAMETER, and the
        // demote queued right after still works.
        store.promoteAudienceToParticipant("anna", again)
        store.demoteParticipantToAudience("anna", TestCompletion())
        idleMain()
        assertEquals(TUICommonDefine.Error.INVALID_PARAMETER.value, again.code)
        assertEquals(listOf("host"), store.ids())
        assertEquals(listOf("anna"), store.getState().audienceList.value.map { it.userID })
        // The failed promotion adds no event.
        assertEquals(listOf("promoted anna", "demoted anna"), events)
    }

    @Test
    fun inviteAParticipantToOpenTheirDevices() {
        val store = roomWith("anna")
        val camera = TestCompletion()
        // Two invitations to the same user, for different devices, can be pending at once.
        store.inviteToOpenDevice("anna", DeviceType.CAMERA, 0, camera)
        val microphone = TestCompletion()
        store.inviteToOpenDevice("anna", DeviceType.MICROPHONE, 0, microphone)
        idleMain()
        server.answerDeviceInvitation("room-1", "anna", MediaDevice.CAMERA, true)
        server.answerDeviceInvitation("room-1", "anna", MediaDevice.MICROPHONE, false)
        idleMain()
        // Both completions succeed even though anna declined the microphone; the outcome shows up
        // only as listener events.
        assertTrue(camera.succeeded && microphone.succeeded)
        assertEquals(listOf("joined anna", "invitation CAMERA accepted by anna", "invitation MICROPHONE declined by anna"), events)
        // participantListWithVideo follows anna's camera: she is listed after accepting, and the
        // list is empty again after closeParticipantDevice.
        assertEquals(listOf("anna"), store.getState().participantListWithVideo.value.map { it.userID })
        assertEquals(DeviceStatus.OFF, store.participant("anna").microphoneStatus)
        store.closeParticipantDevice("anna", DeviceType.CAMERA, TestCompletion())
        idleMain()
        assertEquals(emptyList<RoomParticipant>(), store.getState().participantListWithVideo.value)
    }

    @Test
    fun anUnansweredInvitationTimesOutAndACancelledOneEnds() {
        val store = roomWith("anna")
        val timed = TestCompletion()
        // The timeout is one second, and idleFor moves the looper clock two seconds, so the
        // invitation expires unanswered.
        store.inviteToOpenDevice("anna", DeviceType.CAMERA, 1, timed)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        // The completion succeeds even though nobody answered; the timeout arrives as an event.
        assertTrue(timed.succeeded)
        assertEquals(listOf("joined anna", "invitation CAMERA timed out"), events)
        store.inviteToOpenDevice("anna", DeviceType.MICROPHONE, 0, TestCompletion())
        val cancelled = TestCompletion()
        store.cancelOpenDeviceInvitation("anna", DeviceType.MICROPHONE, cancelled)
        idleMain()
        assertTrue(cancelled.succeeded)
        val twice = TestCompletion()
        store.cancelOpenDeviceInvitation("anna", DeviceType.MICROPHONE, twice)
        idleMain()
        // The second cancel for the same user and device fails with REQUEST_ID_INVALID.
        assertEquals(TUICommonDefine.Error.REQUEST_ID_INVALID.value, twice.code)
    }

    @Test
    fun approveOrRejectAParticipantsRequests() {
        val store = roomWith("anna")
        // anna asks for both devices, and they show up in pendingDeviceApplications in the order
        // asked.
        server.requestToOpenDevice("room-1", "anna", MediaDevice.CAMERA, 0)
        server.requestToOpenDevice("room-1", "anna", MediaDevice.MICROPHONE, 0)
        idleMain()
        assertEquals(listOf(DeviceType.CAMERA, DeviceType.MICROPHONE), store.getState().pendingDeviceApplications.value.map { it.device })
        store.rejectOpenDeviceRequest(DeviceType.MICROPHONE, "anna", TestCompletion())
        idleMain()
        // Rejecting one request leaves the other.
        assertEquals(listOf(DeviceType.CAMERA), store.getState().pendingDeviceApplications.value.map { it.device })
        val approved = TestCompletion()
        store.approveOpenDeviceRequest(DeviceType.CAMERA, "anna", approved)
        idleMain()
        assertTrue(approved.succeeded)
        assertEquals(emptyList<DeviceRequestInfo>(), store.getState().pendingDeviceApplications.value)
        // Approving turns anna's camera on, and her microphone stays off because that request was
        // rejected.
        assertEquals(DeviceStatus.ON, store.participant("anna").cameraStatus)
        assertEquals(DeviceStatus.OFF, store.participant("anna").microphoneStatus)
        assertTrue(events.containsAll(listOf("request CAMERA from anna", "request MICROPHONE from anna")))
    }

    @Test
    fun askToOpenOwnDevicesAndAnswerInvitations() {
        // In anna's room the local user is a general user, so opening a device goes through a
        // request that anna answers.
        val store = inAnnasRoom()
        val request = TestCompletion()
        store.requestToOpenDevice(DeviceType.CAMERA, 0, request)
        idleMain()
        server.answerDeviceRequest("room-anna", "anna", "host", MediaDevice.CAMERA, true)
        idleMain()
        assertTrue(request.succeeded)
        assertEquals(DeviceStatus.ON, store.getState().localParticipant.value.cameraStatus)
        val withdrawn = TestCompletion()
        store.requestToOpenDevice(DeviceType.MICROPHONE, 0, TestCompletion())
        // The request is cancelled before any idleMain, so it is withdrawn before anna could
        // answer it.
        store.cancelOpenDeviceRequest(DeviceType.MICROPHONE, withdrawn)
        server.inviteToOpenDevice("room-anna", "anna", "host", MediaDevice.MICROPHONE, 0)
        server.inviteToOpenDevice("room-anna", "anna", "host", MediaDevice.CAMERA, 0)
        idleMain()
        assertTrue(withdrawn.succeeded)
        // anna's two invitations are both pending, one per device.
        assertEquals(2, store.getState().pendingDeviceInvitations.value.size)
        store.acceptOpenDeviceInvitation("anna", DeviceType.MICROPHONE, TestCompletion())
        idleMain()
        // Accepting one invitation leaves the other pending.
        assertEquals(listOf(DeviceType.CAMERA), store.getState().pendingDeviceInvitations.value.map { it.device })
        assertEquals(DeviceStatus.ON, store.getState().localParticipant.value.microphoneStatus)
        store.declineOpenDeviceInvitation("anna", DeviceType.CAMERA, TestCompletion())
        idleMain()
        assertEquals(emptyList<DeviceRequestInfo>(), store.getState().pendingDeviceInvitations.value)
        // Only the approval and the two received invitations appear; the local user's own accept
        // and decline add no event.
        assertEquals(listOf("request CAMERA approved", "invitation MICROPHONE from anna", "invitation CAMERA from anna"),
            events)
    }

    @Test
    fun muteDevicesDisabledForAllVolumesAndNetwork() {
        val store = roomWith("anna")
        // As owner of a room created without restrictions, the local user unmutes without asking
        // anyone.
        store.unmuteMicrophone(TestCompletion())
        idleMain()
        assertEquals(DeviceStatus.ON, store.getState().localParticipant.value.microphoneStatus)
        // muteMicrophone takes no completion, so its effect is checked only after the next
        // idleMain.
        store.muteMicrophone()
        server.requestToOpenDevice("room-1", "anna", MediaDevice.CAMERA, 0)
        idleMain()
        store.approveOpenDeviceRequest(DeviceType.CAMERA, "anna", TestCompletion())
        idleMain()
        assertEquals(DeviceStatus.OFF, store.getState().localParticipant.value.microphoneStatus)
        assertEquals(DeviceStatus.ON, store.participant("anna").cameraStatus)
        // Disabling all cameras turns off anna's camera, which was approved just before.
        store.disableAllDevices(DeviceType.CAMERA, true, TestCompletion())
        idleMain()
        assertEquals(DeviceStatus.OFF, store.participant("anna").cameraStatus)
        assertTrue(RoomStore.shared().state.currentRoom.value!!.isAllCameraDisabled)
        assertTrue(events.contains("all CAMERA disabled true by host"))
        // Network quality and volume are reported straight to the engine, and both state maps are
        // keyed by user ID, here host.
        TUIRoomEngine.sharedInstance().reportLocalNetworkQuality(TUICommonDefine.NetworkQuality.GOOD, 1, 2, 30)
        TUIRoomEngine.sharedInstance().reportLocalVoiceVolume(40)
        idleMain()
        assertEquals(NetworkQuality.GOOD, store.getState().networkQualities.value["host"]!!.quality)
        // Only the keys are checked: the volume report of 40 puts host among the speaking users.
        assertEquals(setOf("host"), store.getState().speakingUsers.value.keys)
    }
}
