/*
 * Exercises RoomStore against ConferenceServer across four areas: creating, joining, updating,
 * leaving and ending rooms; scheduling rooms and changing their attendees; and calling users into
 * a room. Each test signs in as host with anna and ben known to the servers, registers one
 * RoomListener that records events as short strings, and removes it afterwards. Store calls
 * complete asynchronously, so each is followed by idleMain() before its TestCompletion or result
 * holder is read. Calls made directly on the server act for other users. Their effects reach the
 * test through listener events and the store's state.
 */
package io.trtc.tuikit.atomicxcore.room

import com.tencent.cloud.tuikit.engine.common.TUICommonDefine
import com.tencent.cloud.tuikit.engine.room.ConferenceServer
import io.trtc.tuikit.atomicxcore.TestCompletion
import io.trtc.tuikit.atomicxcore.api.room.CallRejectionReason
import io.trtc.tuikit.atomicxcore.api.room.CallUserToRoomCompletionHandler
import io.trtc.tuikit.atomicxcore.api.room.CreateRoomOptions
import io.trtc.tuikit.atomicxcore.api.room.GetRoomInfoCompletionHandler
import io.trtc.tuikit.atomicxcore.api.room.RoomCall
import io.trtc.tuikit.atomicxcore.api.room.RoomCallResult
import io.trtc.tuikit.atomicxcore.api.room.RoomCallStatus
import io.trtc.tuikit.atomicxcore.api.room.RoomInfo
import io.trtc.tuikit.atomicxcore.api.room.RoomListener
import io.trtc.tuikit.atomicxcore.api.room.RoomStatus
import io.trtc.tuikit.atomicxcore.api.room.RoomStore
import io.trtc.tuikit.atomicxcore.api.room.RoomType
import io.trtc.tuikit.atomicxcore.api.room.RoomUser
import io.trtc.tuikit.atomicxcore.api.room.ScheduleRoomOptions
import io.trtc.tuikit.atomicxcore.api.room.UpdateRoomOptions
import io.trtc.tuikit.atomicxcore.idleMain
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RoomStoreTest {
    /**
     * The shared store keeps its state across tests. signInToRooms in setUp leaves any previous
     * room and resets that state.
     */
    private val store = RoomStore.shared()
    private val state = store.state
    private val server = ConferenceServer.getInstance()
    /**
     * JUnit creates a new instance for every test method, so this list starts empty each time.
     * Tests compare the whole list, so any unexpected event fails them.
     */
    private val events = mutableListOf<String>()
    private val listener = object : RoomListener() {
        override fun onCallReceived(roomInfo: RoomInfo, call: RoomCall, extensionInfo: String) {
            events.add("call from ${call.caller.userID} into ${roomInfo.roomID}")
        }

        override fun onCallAccepted(roomInfo: RoomInfo, call: RoomCall) {
            events.add("accepted by ${call.callee.userID}")
        }

        override fun onCallRejected(roomInfo: RoomInfo, call: RoomCall, reason: CallRejectionReason) {
            events.add("rejected by ${call.callee.userID}: $reason")
        }

        override fun onAddedToScheduledRoom(roomInfo: RoomInfo) {
            events.add("scheduled ${roomInfo.roomID}")
        }

        override fun onScheduledRoomCancelled(roomInfo: RoomInfo, operator: RoomUser) {
            events.add("cancelled ${roomInfo.roomID} by ${operator.userID}")
        }

        override fun onRoomEnded(roomInfo: RoomInfo) {
            events.add("ended ${roomInfo.roomID}")
        }
    }

    @Before
    fun setUp() {
        signInToRooms()
        store.addRoomListener(listener)
    }

    @After
    fun tearDown() {
        store.removeRoomListener(listener)
    }

    /**
     * Asks the store for a room's info and runs the main looper so the handler has its answer. On
     * failure roomInfo stays null and code is set instead.
     */
    private fun roomInfo(roomID: String): GetRoomInfoResult {
        val result = GetRoomInfoResult()
        store.getRoomInfo(roomID, result)
        idleMain()
        return result
    }

    /**
     * Holds whichever of the two outcomes arrived. Both fields stay null if neither did.
     */
    class GetRoomInfoResult : GetRoomInfoCompletionHandler {
        var roomInfo: RoomInfo? = null
        var code: Int? = null

        override fun onSuccess(roomInfo: RoomInfo) {
            this.roomInfo = roomInfo
        }

        override fun onFailure(code: Int, desc: String) {
            this.code = code
        }
    }

    /**
     * Keeps only the per-user result map. A failure is ignored and leaves result null.
     */
    class CallResult : CallUserToRoomCompletionHandler {
        var result: Map<String, RoomCallResult>? = null

        override fun onSuccess(result: Map<String, RoomCallResult>) {
            this.result = result
        }

        override fun onFailure(code: Int, desc: String) {
        }
    }

    @Test
    fun createJoinUpdateAndLeaveARoom() {
        // The creator becomes owner host and the only participant. As owner, host reads the
        // password back.
        createRoom("room-1", options = CreateRoomOptions(roomName = "Daily", password = "1234"))
        val current = state.currentRoom.value!!
        assertEquals("room-1", current.roomID)
        assertEquals("Daily", current.roomName)
        assertEquals("host", current.roomOwner.userID)
        assertEquals(RoomStatus.RUNNING, current.roomStatus)
        assertEquals(1, current.participantCount)
        assertEquals("1234", current.password)
        val updated = TestCompletion()
        // Only the ROOM_NAME flag is passed, so only the name changes. Both the store state and a
        // fresh getRoomInfo then show the new name.
        store.updateRoomInfo("room-1", UpdateRoomOptions(roomName = "Weekly"), listOf(UpdateRoomOptions.ModifyFlag.ROOM_NAME), updated)
        idleMain()
        assertTrue(updated.succeeded)
        assertEquals("Weekly", state.currentRoom.value!!.roomName)
        assertEquals("Weekly", roomInfo("room-1").roomInfo!!.roomName)
        val left = TestCompletion()
        store.leaveRoom(left)
        idleMain()
        assertTrue(left.succeeded)
        // After leaving, currentRoom is not null but a room with an empty ID.
        assertEquals("", state.currentRoom.value!!.roomID)
        // The room goes on without its owner.
        assertEquals(0, roomInfo("room-1").roomInfo!!.participantCount)
    }

    @Test
    fun joiningAnotherUsersRoomNeedsItsPassword() {
        // anna creates room-anna on the server with password 1234.
        server.createRoom("anna", "room-anna", 1, "1234")
        val wrong = TestCompletion()
        // A wrong password fails with ROOM_PASSWORD_INCORRECT and leaves no current room.
        store.joinRoom("room-anna", RoomType.STANDARD, "4321", wrong)
        idleMain()
        assertEquals(TUICommonDefine.Error.ROOM_PASSWORD_INCORRECT.value, wrong.code)
        assertEquals("", state.currentRoom.value!!.roomID)
        val joined = TestCompletion()
        store.joinRoom("room-anna", RoomType.STANDARD, "1234", joined)
        idleMain()
        assertTrue(joined.succeeded)
        assertEquals("anna", state.currentRoom.value!!.roomOwner.userID)
        // The room has two participants: anna, who owns it, and host.
        assertEquals(2, state.currentRoom.value!!.participantCount)
        // Only the owner reads the password.
        assertEquals(null, state.currentRoom.value!!.password)
        // A roomID the server never had fails with ROOM_ID_NOT_EXIST.
        assertEquals(TUICommonDefine.Error.ROOM_ID_NOT_EXIST.value, roomInfo("room-none").code)
    }

    @Test
    fun endingARoomClosesItForEveryone() {
        createRoom("room-1")
        server.createRoom("anna", "room-anna", 1, "")
        val ended = TestCompletion()
        // host owns room-1, so ending succeeds and the room disappears from the server. Leaving,
        // in the test above, kept the room.
        store.endRoom(ended)
        idleMain()
        assertTrue(ended.succeeded)
        assertEquals("", state.currentRoom.value!!.roomID)
        assertEquals(TUICommonDefine.Error.ROOM_ID_NOT_EXIST.value, roomInfo("room-1").code)
        // Only the owner ends a room; when anna ends hers, its members hear of it.
        store.joinRoom("room-anna", RoomType.STANDARD, "", null)
        idleMain()
        val notOwner = TestCompletion()
        store.endRoom(notOwner)
        idleMain()
        assertEquals(TUICommonDefine.Error.PERMISSION_DENIED.value, notOwner.code)
        server.endRoom("room-anna")
        idleMain()
        // anna's end is the only event, so host's own endRoom above raised no onRoomEnded.
        assertEquals(listOf("ended room-anna"), events)
        assertEquals("", state.currentRoom.value!!.roomID)
    }

    @Test
    fun scheduleARoomAndChangeItsAttendees() {
        val scheduled = TestCompletion()
        // As the scheduler, host hears "scheduled plan-1", and that is the only event.
        store.scheduleRoom("plan-1", ScheduleRoomOptions(roomName = "Plan", scheduleStartTime = 1000L,
            scheduleEndTime = 2000L, scheduleAttendees = listOf("anna")), scheduled)
        idleMain()
        assertTrue(scheduled.succeeded)
        assertEquals(listOf("scheduled plan-1"), events)
        val rooms = ListResult<RoomInfo>()
        // An empty cursor asks for the first page. Afterwards, state.scheduledRoomList holds the
        // same single room, with status SCHEDULED and the start time given.
        store.getScheduledRoomList("", rooms)
        idleMain()
        assertEquals(listOf("plan-1"), rooms.list!!.map { it.roomID })
        assertEquals(RoomStatus.SCHEDULED, state.scheduledRoomList.value.single().roomStatus)
        assertEquals(1000L, state.scheduledRoomList.value.single().scheduledStartTime)
        // Both changes are queued before a single idleMain, and ben replaces anna. The attendee
        // list reports the name the server holds for ben, which is Ben.
        store.addScheduledAttendees("plan-1", listOf("ben"), null)
        store.removeScheduledAttendees("plan-1", listOf("anna"), null)
        idleMain()
        val attendees = ListResult<RoomUser>()
        store.getScheduledAttendees("plan-1", "", attendees)
        idleMain()
        assertEquals(listOf("Ben"), attendees.list!!.map { it.userName })
        assertEquals(listOf("ben"), state.scheduledRoomList.value.single().scheduleAttendees.map { it.userID })
    }

    @Test
    fun updateAndCancelAScheduledRoomThatIsNotTheCurrentOne() {
        createRoom("room-1")
        // Two rooms are scheduled while host is still in room-1, so the later checks show
        // scheduling leaves the current room alone.
        store.scheduleRoom("plan-1", ScheduleRoomOptions(roomName = "Plan"), null)
        store.scheduleRoom("plan-2", ScheduleRoomOptions(roomName = "Other"), null)
        idleMain()
        val updated = TestCompletion()
        // scheduleStartTime 5000 is ignored because only ROOM_NAME is flagged. The start time
        // stays 0, the value of a room scheduled without one.
        store.updateScheduledRoom("plan-1", ScheduleRoomOptions(roomName = "Renamed", scheduleStartTime = 5000L),
            listOf(ScheduleRoomOptions.ModifyFlag.ROOM_NAME), updated)
        idleMain()
        assertTrue(updated.succeeded)
        // After the rename the list keeps its order: plan-1, then plan-2.
        assertEquals(listOf("Renamed", "Other"), state.scheduledRoomList.value.map { it.roomName })
        assertEquals(0L, state.scheduledRoomList.value.first().scheduledStartTime)
        assertEquals("room-1", state.currentRoom.value!!.roomID)
        val cancelled = TestCompletion()
        // Cancelling removes plan-1 from state, and the event names host as the operator. room-1
        // stays current.
        store.cancelScheduledRoom("plan-1", cancelled)
        idleMain()
        assertTrue(cancelled.succeeded)
        assertEquals(listOf("plan-2"), state.scheduledRoomList.value.map { it.roomID })
        assertTrue(events.contains("cancelled plan-1 by host"))
    }

    @Test
    fun callAUserIntoTheRoomAndTheyAccept() {
        createRoom("room-1")
        val calls = CallResult()
        // The result is given per user: anna gets SUCCESS, and host gets ALREADY_IN_ROOM because
        // host is already in room-1. Only anna's call then waits as CALLING.
        store.callUserToRoom("room-1", listOf("anna", "host"), 30, "hi", calls)
        idleMain()
        assertEquals(mapOf("anna" to RoomCallResult.SUCCESS, "host" to RoomCallResult.ALREADY_IN_ROOM), calls.result)
        val pending = ListResult<RoomCall>()
        store.getPendingCalls("room-1", "", pending)
        idleMain()
        assertEquals(listOf("anna" to RoomCallStatus.CALLING), pending.list!!.map { it.callee.userID to it.status })
        // anna accepts on the server side. host hears the acceptance, the room counts 2, and the
        // call leaves the pending list.
        server.answerCall("room-1", "anna", true)
        idleMain()
        assertEquals(listOf("accepted by anna"), events)
        assertEquals(2, state.currentRoom.value!!.participantCount)
        store.getPendingCalls("room-1", "", pending)
        idleMain()
        assertEquals(emptyList<RoomCall>(), pending.list)
    }

    @Test
    fun cancelledAndRejectedCalls() {
        createRoom("room-1")
        store.callUserToRoom("room-1", listOf("anna", "ben"), 0, null, null)
        idleMain()
        val cancelled = TestCompletion()
        // Cancelling ben's call and anna's rejection are both in flight before idleMain. Only the
        // rejection produces an event.
        store.cancelCall("room-1", listOf("ben"), cancelled)
        server.answerCall("room-1", "anna", false)
        idleMain()
        assertTrue(cancelled.succeeded)
        assertEquals(listOf("rejected by anna: REJECTED"), events)
        val pending = ListResult<RoomCall>()
        store.getPendingCalls("room-1", "", pending)
        idleMain()
        // A rejected call stays pending with status REJECTED, while the cancelled call is gone.
        assertEquals(listOf("anna" to RoomCallStatus.REJECTED), pending.list!!.map { it.callee.userID to it.status })
        val again = TestCompletion()
        // Cancelling ben again finds no call, so it fails with REQUEST_ID_INVALID.
        store.cancelCall("room-1", listOf("ben"), again)
        idleMain()
        assertEquals(TUICommonDefine.Error.REQUEST_ID_INVALID.value, again.code)
    }

    @Test
    fun answerACallIntoAnotherUsersRoom() {
        server.createRoom("anna", "room-anna", 1, "")
        // anna calls host into her room, and host hears it through onCallReceived.
        server.callUser("room-anna", "anna", "host", 0, "join us")
        idleMain()
        assertEquals(listOf("call from anna into room-anna"), events)
        val rejected = TestCompletion()
        store.rejectCall("room-anna", CallRejectionReason.REJECTED, rejected)
        idleMain()
        assertTrue(rejected.succeeded)
        val none = TestCompletion()
        // After the rejection no call is left, so accepting fails with REQUEST_ID_INVALID.
        store.acceptCall("room-anna", none)
        idleMain()
        assertEquals(TUICommonDefine.Error.REQUEST_ID_INVALID.value, none.code)
        // A second call is accepted and the room joined within the same looper run, and host ends
        // up in room-anna.
        server.callUser("room-anna", "anna", "host", 0, "")
        val accepted = TestCompletion()
        store.acceptCall("room-anna", accepted)
        store.joinRoom("room-anna", RoomType.STANDARD, "", null)
        idleMain()
        assertTrue(accepted.succeeded)
        assertEquals("room-anna", state.currentRoom.value!!.roomID)
    }

    @Test
    fun resetClearsTheRoomState() {
        createRoom("room-1")
        store.scheduleRoom("plan-1", ScheduleRoomOptions(), null)
        idleMain()
        // reset takes effect at once, since the asserts follow with no idleMain.
        store.reset()
        assertEquals("", state.currentRoom.value!!.roomID)
        assertEquals(emptyList<RoomInfo>(), state.scheduledRoomList.value)
    }
}
