/*
 * Tests CoGuestStore in both roles against the RoomServer instance. In one role the local user
 * "host" owns live-1 and listens with hostListener. In the other it sits in the audience of anna's
 * live-anna and listens with guestListener, and both listeners feed the same events list. Remote
 * users' applications, answers, invitations and cancellations are driven through server calls that
 * name the live and the user, while local actions go through the store. Each outcome is read from
 * coGuestState (applicants, invitees, connected) and from events after idleMain, and timeouts are
 * reached by moving the main looper clock past the request's timeout.
 */
package io.trtc.tuikit.atomicxcore.live

import android.os.Looper
import com.tencent.cloud.tuikit.engine.common.TUICommonDefine
import com.tencent.cloud.tuikit.engine.room.RoomServer
import io.trtc.tuikit.atomicxcore.TestCompletion
import io.trtc.tuikit.atomicxcore.api.live.CoGuestStore
import io.trtc.tuikit.atomicxcore.api.live.GuestListener
import io.trtc.tuikit.atomicxcore.api.live.HostListener
import io.trtc.tuikit.atomicxcore.api.live.LiveInfo
import io.trtc.tuikit.atomicxcore.api.live.LiveUserInfo
import io.trtc.tuikit.atomicxcore.api.live.NoResponseReason
import io.trtc.tuikit.atomicxcore.idleMain
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class CoGuestStoreTest {
    private val server = RoomServer.getInstance()
    /**
     * Shared by hostListener and guestListener, so one ordered list shows both roles' callbacks.
     */
    private val events = mutableListOf<String>()
    private val hostListener = object : HostListener() {
        override fun onGuestApplicationReceived(guestUser: LiveUserInfo) {
            events.add("applied ${guestUser.userID} ${guestUser.userName}")
        }

        override fun onGuestApplicationCancelled(guestUser: LiveUserInfo) {
            events.add("application cancelled ${guestUser.userID}")
        }

        override fun onHostInvitationResponded(isAccept: Boolean, guestUser: LiveUserInfo) {
            events.add("invitation answered $isAccept ${guestUser.userID}")
        }

        override fun onHostInvitationNoResponse(guestUser: LiveUserInfo, reason: NoResponseReason) {
            events.add("invitation unanswered ${guestUser.userID} $reason")
        }
    }
    private val guestListener = object : GuestListener() {
        override fun onHostInvitationReceived(hostUser: LiveUserInfo) {
            events.add("invited by ${hostUser.userID}")
        }

        override fun onHostInvitationCancelled(hostUser: LiveUserInfo) {
            events.add("invitation cancelled by ${hostUser.userID}")
        }

        override fun onGuestApplicationResponded(isAccept: Boolean, hostUser: LiveUserInfo) {
            events.add("application answered $isAccept by ${hostUser.userID}")
        }

        override fun onGuestApplicationNoResponse(reason: NoResponseReason) {
            events.add("application unanswered $reason")
        }
    }

    @Before
    fun setUp() {
        signIn("host")
        events.clear()
    }

    /**
     * Creates live-1 owned by host and puts each given ID in its audience. The display name is the
     * ID with its first letter upper-cased, so amy becomes Amy, which the applied event checks.
     */
    private fun hostLive(vararg audience: String): CoGuestStore {
        createLive("live-1", LiveInfo(liveID = "live-1"))
        audience.forEach {
            server.addUser(it, it.replaceFirstChar { c -> c.uppercase() }, "")
            server.joinLive("live-1", it)
        }
        // Runs before the store is created and its host listener is added.
        idleMain()
        return CoGuestStore.create("live-1").also { it.addHostListener(hostListener) }
    }

    private fun audienceOfAnna(): CoGuestStore {
        // anna's live is created with freeSeats = false, and host then joins it as audience before
        // the guest store is built.
        remoteLive("anna", "live-anna", freeSeats = false)
        joinLive("live-anna")
        return CoGuestStore.create("live-anna").also { it.addGuestListener(guestListener) }
    }

    /**
     * Returns user IDs in the order the state holds them. Tests compare whole lists, so the order
     * matters: anna comes before host.
     */
    private fun connected(store: CoGuestStore) = store.coGuestState.connected.value.map { it.userID }

    @Test
    fun remoteAudienceAppliesAndTheHostAccepts() {
        val store = hostLive("amy")
        // amy's takeSeat with index -1 reaches the host as an application: it appears in
        // applicants and as an applied event.
        server.takeSeat("live-1", "amy", -1)
        idleMain()
        assertEquals(listOf("applied amy Amy"), events)
        assertEquals(listOf("amy"), store.coGuestState.applicants.value.map { it.userID })
        val accepted = TestCompletion()
        store.acceptApplication("amy", accepted)
        idleMain()
        assertTrue(accepted.succeeded)
        assertEquals(emptyList<LiveUserInfo>(), store.coGuestState.applicants.value)
        // Accepting moves amy out of applicants and into connected.
        assertTrue("amy" in connected(store))
    }

    @Test
    fun hostInvitesAndTheRemoteGuestAccepts() {
        val store = hostLive("amy", "ben")
        store.inviteToSeat("amy", -1, 30, null, null)
        store.inviteToSeat("ben", -1, 30, null, null)
        // Both invitations are pending at once, in call order, even before idleMain runs.
        assertEquals(listOf("amy", "ben"), store.coGuestState.invitees.value.map { it.userID })
        // amy accepts, so she moves from invitees to connected while ben stays pending.
        server.answerSeatRequest("live-1", "amy", "host", true)
        idleMain()
        assertEquals(listOf("ben"), store.coGuestState.invitees.value.map { it.userID })
        assertTrue("amy" in connected(store))
        val cancelled = TestCompletion()
        store.cancelInvitation("ben", cancelled)
        idleMain()
        assertTrue(cancelled.succeeded)
        assertEquals(emptyList<LiveUserInfo>(), store.coGuestState.invitees.value)
        // Only amy's answer is logged. The host's own cancel of ben raises no host event.
        assertEquals(listOf("invitation answered true amy"), events)
    }

    @Test
    fun audienceAppliesCancelsAndIsAcceptedThenDisconnects() {
        val store = audienceOfAnna()
        // The first application has a null completion and is withdrawn straight away with
        // cancelApplication.
        store.applyForSeat(-1, 30, null, null)
        idleMain()
        val cancelled = TestCompletion()
        store.cancelApplication(cancelled)
        idleMain()
        assertTrue(cancelled.succeeded)
        val applied = TestCompletion()
        store.applyForSeat(-1, 30, null, applied)
        idleMain()
        // The second application succeeds only once anna accepts it, and the success is checked
        // after her answer.
        server.answerSeatRequest("live-anna", "anna", "host", true)
        idleMain()
        assertTrue(applied.succeeded)
        assertEquals(listOf("application answered true by anna"), events)
        assertTrue("host" in connected(store))
        val left = TestCompletion()
        store.disconnect(left)
        idleMain()
        assertTrue(left.succeeded)
        // After disconnect only anna, the owner, stays connected.
        assertEquals(listOf("anna"), connected(store))
    }

    @Test
    fun audienceAnswersTheHostsInvitations() {
        val store = audienceOfAnna()
        // anna invites host to seat -1 with a timeout of 0.
        server.inviteToSeat("live-anna", "anna", "host", -1, 0)
        idleMain()
        store.rejectInvitation("anna", null)
        idleMain()
        // Rejecting keeps host off the stage.
        assertEquals(listOf("anna"), connected(store))
        server.inviteToSeat("live-anna", "anna", "host", -1, 0)
        idleMain()
        server.cancelSeatRequest("live-anna", "anna")
        idleMain()
        val nothingToAccept = TestCompletion()
        // anna has just cancelled, so no invitation is pending and accept fails with FAILED. The
        // code is asserted below.
        store.acceptInvitation("anna", nothingToAccept)
        server.inviteToSeat("live-anna", "anna", "host", -1, 0)
        idleMain()
        val accepted = TestCompletion()
        store.acceptInvitation("anna", accepted)
        idleMain()
        assertEquals(TUICommonDefine.Error.FAILED.value, nothingToAccept.code)
        assertTrue(accepted.succeeded)
        assertEquals(listOf("anna", "host"), connected(store))
        // The rejection and the accept raise no guest event. Only the three invitations and the
        // one cancellation are logged.
        assertEquals(listOf("invited by anna", "invited by anna", "invitation cancelled by anna", "invited by anna"),
            events)
    }

    @Test
    fun unansweredRequestsTimeOut() {
        val host = hostLive("amy")
        host.inviteToSeat("amy", -1, 5, null, null)
        // The timeout is 5 and the clock moves 6 seconds, so the invitation to amy times out and
        // leaves invitees.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6))
        assertEquals(listOf("invitation unanswered amy TIMEOUT"), events)
        assertEquals(emptyList<LiveUserInfo>(), host.coGuestState.invitees.value)
        // The guest half signs in as host again and clears events, so only guest-side events are
        // compared.
        signIn("host")
        events.clear()
        val guest = audienceOfAnna()
        val applied = TestCompletion()
        guest.applyForSeat(-1, 5, null, applied)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6))
        assertEquals(listOf("application unanswered TIMEOUT"), events)
        // The application is over, so there is none to cancel.
        val cancelled = TestCompletion()
        guest.cancelApplication(cancelled)
        // Read without idleMain, so the failure is already set when cancelApplication returns.
        assertEquals(TUICommonDefine.Error.FAILED.value, cancelled.code)
    }

    @Test
    fun remoteApplicantCancelsAndTheHostCannotLeaveTheStage() {
        val store = hostLive("amy")
        server.takeSeat("live-1", "amy", -1)
        idleMain()
        server.cancelSeatRequest("live-1", "amy")
        idleMain()
        // amy's cancel is reported to the host and removes her from applicants.
        assertEquals(listOf("applied amy Amy", "application cancelled amy"), events)
        assertEquals(emptyList<LiveUserInfo>(), store.coGuestState.applicants.value)
        val notApplying = TestCompletion()
        // amy is no longer applying, so accepting her fails with FAILED.
        store.acceptApplication("amy", notApplying)
        val disconnect = TestCompletion()
        store.disconnect(disconnect)
        assertEquals(TUICommonDefine.Error.FAILED.value, notApplying.code)
        // The owner's disconnect from its own live is refused with code 100006.
        assertEquals(100006, disconnect.code)
    }
}
