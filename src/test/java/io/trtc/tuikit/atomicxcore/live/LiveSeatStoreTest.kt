/*
 * Tests the per-live seat store against the in-process room server. Most tests use
 * hostLiveWithGuests, which creates "live-1" as the local host with free seating, seats each guest
 * on the server from seat 1 upward, drains the looper and returns LiveSeatStore.create("live-1").
 * Other tests join a live that another user owns, set up with remoteLive. Seat changes made either
 * through the store or directly on RoomServer reach seatList only after idleMain. The tests cover
 * the layout, taking, leaving, locking and kicking seats, moves under each MoveSeatPolicy,
 * microphone and admin device control, and the volume and statistics that the engines report.
 */
package io.trtc.tuikit.atomicxcore.live

import com.tencent.cloud.tuikit.engine.common.TUICommonDefine
import com.tencent.cloud.tuikit.engine.room.RoomServer
import com.tencent.cloud.tuikit.engine.room.TUIRoomEngine
import com.tencent.trtc.TRTCCloud
import com.tencent.trtc.TRTCStatistics
import io.trtc.tuikit.atomicxcore.TestCompletion
import io.trtc.tuikit.atomicxcore.api.device.DeviceStatus
import io.trtc.tuikit.atomicxcore.api.device.DeviceStore
import io.trtc.tuikit.atomicxcore.api.live.DeviceControlPolicy
import io.trtc.tuikit.atomicxcore.api.live.LiveCanvas
import io.trtc.tuikit.atomicxcore.api.live.LiveInfo
import io.trtc.tuikit.atomicxcore.api.live.LiveSeatListener
import io.trtc.tuikit.atomicxcore.api.live.LiveSeatStore
import io.trtc.tuikit.atomicxcore.api.live.MoveSeatPolicy
import io.trtc.tuikit.atomicxcore.api.live.RegionInfo
import io.trtc.tuikit.atomicxcore.api.live.TakeSeatMode
import io.trtc.tuikit.atomicxcore.idleMain
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class LiveSeatStoreTest {
    private val server = RoomServer.getInstance()

    @Before
    fun setUp() {
        signIn("host")
    }

    /**
     * Reads the user on a seat, and throws if index is outside seatList.
     */
    private fun seatUser(store: LiveSeatStore, index: Int) = store.liveSeatState.seatList.value[index].userInfo

    /**
     * Guests take seats i + 1, so the first guest sits on seat 1 while the host keeps seat 0.
     */
    private fun hostLiveWithGuests(vararg guests: String): LiveSeatStore {
        createLive("live-1", LiveInfo(liveID = "live-1", seatMode = TakeSeatMode.FREE))
        guests.forEachIndexed { i, guest ->
            server.joinLive("live-1", guest)
            server.takeSeat("live-1", guest, i + 1)
        }
        idleMain()
        return LiveSeatStore.create("live-1")
    }

    @Test
    fun seatListHasTheLayoutOfTheLive() {
        val store = hostLiveWithGuests()
        val seats = store.liveSeatState.seatList.value
        // This layout has nine seats, and the host, as owner, sits on seat 0.
        assertEquals(9, seats.size)
        assertEquals("host", seats[0].userInfo.userID)
        assertEquals(LiveCanvas(720, 1280, 600), store.liveSeatState.canvas.value)
        // Alone on a dynamic grid, the host fills the canvas.
        assertEquals(RegionInfo(0, 0, 720, 1280, 0), seats[0].region)
        // Once a guest takes seat 1, the host no longer fills the canvas, and seat 1 gets its own
        // smaller region.
        server.joinLive("live-1", "guest")
        server.takeSeat("live-1", "guest", 1)
        idleMain()
        assertEquals(RegionInfo(240, 0, 240, 426, 1), store.liveSeatState.seatList.value[1].region)
    }

    @Test
    fun takeLeaveAndLockSeats() {
        remoteLive("anna", "live-anna")
        // Anna locks seat 2 on the server before the local user joins, so the joined store reads
        // it as locked.
        server.lockSeat("live-anna", "anna", 2, true, false, false)
        joinLive("live-anna")
        val store = LiveSeatStore.create("live-anna")
        assertTrue(store.liveSeatState.seatList.value[2].isLocked)
        val locked = TestCompletion()
        // Both take requests are queued before draining: the locked seat fails, and seat 3
        // succeeds.
        store.takeSeat(2, locked)
        val taken = TestCompletion()
        store.takeSeat(3, taken)
        idleMain()
        assertEquals(TUICommonDefine.Error.SEAT_LOCKED.value, locked.code)
        assertTrue(taken.succeeded)
        assertEquals("host", seatUser(store, 3).userID)
        // The seat carries the display name "Host" that signIn set up for the local user.
        assertEquals("Host", seatUser(store, 3).userName)
        val left = TestCompletion()
        store.leaveSeat(left)
        idleMain()
        assertTrue(left.succeeded)
        // After leaving, seat 3 has an empty userID.
        assertEquals("", seatUser(store, 3).userID)
        // Only the owner and admins lock seats.
        val denied = TestCompletion()
        // The local user is an audience member in anna's live, so locking is refused.
        store.lockSeat(4, denied)
        idleMain()
        assertEquals(TUICommonDefine.Error.PERMISSION_DENIED.value, denied.code)
    }

    @Test
    fun ownerLocksAndUnlocksASeat() {
        val store = hostLiveWithGuests()
        // No completion is passed, so the test checks the seat state instead.
        store.lockSeat(4, null)
        idleMain()
        assertTrue(store.liveSeatState.seatList.value[4].isLocked)
        store.unlockSeat(4, null)
        idleMain()
        assertFalse(store.liveSeatState.seatList.value[4].isLocked)
    }

    @Test
    fun ownerKicksAUserOffTheirSeat() {
        val store = hostLiveWithGuests("guest")
        assertEquals("guest", seatUser(store, 1).userID)
        val kicked = TestCompletion()
        store.kickUserOutOfSeat("guest", kicked)
        idleMain()
        assertTrue(kicked.succeeded)
        assertEquals("", seatUser(store, 1).userID)
    }

    @Test
    fun moveUserToSeatFollowsThePolicy() {
        // Amy sits on seat 1 and ben on seat 2.
        val store = hostLiveWithGuests("amy", "ben")
        val aborted = TestCompletion()
        // Seat 2 is held by ben, so ABORT_WHEN_OCCUPIED fails with SEAT_OCCUPIED and moves nobody.
        store.moveUserToSeat("amy", 2, MoveSeatPolicy.ABORT_WHEN_OCCUPIED, aborted)
        idleMain()
        assertEquals(TUICommonDefine.Error.SEAT_OCCUPIED.value, aborted.code)
        // SWAP_POSITION exchanges the two users, leaving ben on seat 1 and amy on seat 2.
        store.moveUserToSeat("amy", 2, MoveSeatPolicy.SWAP_POSITION, null)
        idleMain()
        assertEquals(listOf("ben", "amy"), listOf(seatUser(store, 1).userID, seatUser(store, 2).userID))
        // FORCE_REPLACE puts amy on seat 1 in ben's place, and seat 2, which she left, is now
        // empty.
        store.moveUserToSeat("amy", 1, MoveSeatPolicy.FORCE_REPLACE, null)
        idleMain()
        assertEquals(listOf("amy", ""), listOf(seatUser(store, 1).userID, seatUser(store, 2).userID))
        // Moving oneself needs no policy.
        store.moveUserToSeat("host", 5, null, null)
        idleMain()
        assertEquals("host", seatUser(store, 5).userID)
        assertEquals("", seatUser(store, 0).userID)
    }

    @Test
    fun muteAndUnmuteTheOwnMicrophone() {
        val store = hostLiveWithGuests()
        val unmuted = TestCompletion()
        // Unmuting switches the host's microphone status on seat 0 to ON.
        store.unmuteMicrophone(unmuted)
        idleMain()
        assertTrue(unmuted.succeeded)
        assertEquals(DeviceStatus.ON, seatUser(store, 0).microphoneStatus)
        // muteMicrophone takes no completion, so its effect is seen only in the seat state.
        store.muteMicrophone()
        idleMain()
        assertEquals(DeviceStatus.OFF, seatUser(store, 0).microphoneStatus)
    }

    @Test
    fun ownerClosesAndOpensARemoteUsersDevices() {
        val store = hostLiveWithGuests("guest")
        // Each remote close is drained before the next, and afterwards the guest may open neither
        // device.
        store.closeRemoteMicrophone("guest", null)
        idleMain()
        store.closeRemoteCamera("guest", null)
        idleMain()
        assertFalse(seatUser(store, 1).allowOpenMicrophone)
        assertFalse(seatUser(store, 1).allowOpenCamera)
        // UNLOCK_ONLY only allows the microphone again, so the camera stays disallowed.
        store.openRemoteMicrophone("guest", DeviceControlPolicy.UNLOCK_ONLY, null)
        idleMain()
        assertTrue(seatUser(store, 1).allowOpenMicrophone)
        assertFalse(seatUser(store, 1).allowOpenCamera)
        val notSeated = TestCompletion()
        // "nobody" holds no seat, so the request fails with FAILED.
        store.openRemoteCamera("nobody", null, notSeated)
        idleMain()
        assertEquals(TUICommonDefine.Error.FAILED.value, notSeated.code)
    }

    @Test
    fun seatListenerHearsTheAdminCloseAndOpenTheLocalMicrophone() {
        val events = mutableListOf<String>()
        val listener = object : LiveSeatListener() {
            override fun onLocalMicrophoneClosedByAdmin() {
                events.add("closed")
            }

            override fun onLocalMicrophoneOpenedByAdmin(policy: DeviceControlPolicy) {
                events.add("opened $policy")
            }
        }
        remoteLive("anna", "live-anna")
        joinLive("live-anna")
        val store = LiveSeatStore.create("live-anna")
        store.addLiveSeatEventListener(listener)
        // Free seating lets the local user take seat 1 in anna's live without approval.
        store.takeSeat(1, null)
        idleMain()
        // Anna's second flag closes the microphone on seat 1, and the listener hears "closed".
        server.lockSeat("live-anna", "anna", 1, false, true, false)
        idleMain()
        val unmute = TestCompletion()
        // While the admin holds the microphone closed, unmuting fails with
        // OPEN_MICROPHONE_NEED_PERMISSION_FROM_ADMIN.
        store.unmuteMicrophone(unmute)
        idleMain()
        assertEquals(TUICommonDefine.Error.OPEN_MICROPHONE_NEED_PERMISSION_FROM_ADMIN.value, unmute.code)
        // With every flag cleared the microphone is opened again, and the listener hears the
        // UNLOCK_ONLY policy.
        server.lockSeat("live-anna", "anna", 1, false, false, false)
        idleMain()
        assertEquals(listOf("closed", "opened UNLOCK_ONLY"), events)
        store.removeLiveSeatEventListener(listener)
    }

    @Test
    fun speakingUsersAndStatisticsComeFromTheEngines() {
        val store = hostLiveWithGuests()
        // The local microphone is opened first, then the room engine reports a local volume of 40.
        DeviceStore.shared().openLocalMicrophone(null)
        idleMain()
        TUIRoomEngine.sharedInstance().reportLocalVoiceVolume(40)
        val statistics = TRTCStatistics().apply {
            localArray.add(TRTCStatistics.LocalStatistics().apply {
                width = 720
                height = 1280
                videoBitrate = 1500
            })
            remoteArray.add(TRTCStatistics.RemoteStatistics().apply {
                userId = "guest"
                audioBitrate = 48
            })
        }
        // The statistics hold one local entry and one remote entry for "guest".
        TRTCCloud.sharedInstance(RuntimeEnvironment.getApplication()).reportStatistics(statistics)
        idleMain()
        // The local volume is keyed by the local userID, "host".
        assertEquals(mapOf("host" to 40), store.liveSeatState.speakingUsers.value)
        val stats = store.liveSeatState.avStatistics.value
        // The local entry has an empty userID and comes first, followed by the remote entry.
        assertEquals(listOf("", "guest"), stats.map { it.userID })
        assertEquals(1280, stats[0].videoHeight)
        assertEquals(48, stats[1].audioBitrate)
        // The device store is shared, so the microphone opened above is closed again.
        DeviceStore.shared().closeLocalMicrophone()
    }
}
