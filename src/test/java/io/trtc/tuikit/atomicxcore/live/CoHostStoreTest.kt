/*
 * Tests CoHostStore's connections between lives, with LiveConnectionServer playing anna's
 * live-anna and the local user "host" owning live-1. setUp creates both lives, and each test
 * builds its store through store(), which attaches the listener that logs callbacks into events.
 * Requests flow from the store to connections and back, or the other way, and results are read
 * from coHostState (applicant, invitees, connected, coHostStatus and the candidate list with its
 * cursor) after idleMain.
 */
package io.trtc.tuikit.atomicxcore.live

import android.os.Looper
import com.tencent.cloud.tuikit.engine.common.TUICommonDefine
import com.tencent.cloud.tuikit.engine.extension.TUILiveConnectionManager
import com.tencent.cloud.tuikit.engine.room.LiveConnectionServer
import com.tencent.cloud.tuikit.engine.room.TUIRoomEngine
import io.trtc.tuikit.atomicxcore.TestCompletion
import io.trtc.tuikit.atomicxcore.api.live.CoHostLayoutTemplate
import io.trtc.tuikit.atomicxcore.api.live.CoHostListener
import io.trtc.tuikit.atomicxcore.api.live.CoHostStatus
import io.trtc.tuikit.atomicxcore.api.live.CoHostStore
import io.trtc.tuikit.atomicxcore.api.live.LiveInfo
import io.trtc.tuikit.atomicxcore.api.live.SeatUserInfo
import io.trtc.tuikit.atomicxcore.idleMain
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class CoHostStoreTest {
    private val connections = LiveConnectionServer.getInstance()
    private val events = mutableListOf<String>()
    /**
     * The request log includes both the inviter's user ID and liveID and the extension text. The
     * timeout log names inviter and invitee.
     */
    private val listener = object : CoHostListener() {
        override fun onCoHostUserJoined(userInfo: SeatUserInfo) {
            events.add("joined ${userInfo.userID}")
        }

        override fun onCoHostUserLeft(userInfo: SeatUserInfo) {
            events.add("left ${userInfo.userID}")
        }

        override fun onCoHostRequestReceived(inviter: SeatUserInfo, extensionInfo: String) {
            events.add("request from ${inviter.userID} ${inviter.liveID} $extensionInfo")
        }

        override fun onCoHostRequestRejected(invitee: SeatUserInfo) {
            events.add("rejected by ${invitee.userID}")
        }

        override fun onCoHostRequestAccepted(invitee: SeatUserInfo) {
            events.add("accepted by ${invitee.userID}")
        }

        override fun onCoHostRequestTimeout(inviter: SeatUserInfo, invitee: SeatUserInfo) {
            events.add("timeout ${inviter.userID} to ${invitee.userID}")
        }
    }

    @Before
    fun setUp() {
        signIn("host")
        events.clear()
        remoteLive("anna", "live-anna")
        createLive("live-1", LiveInfo(liveID = "live-1"))
    }

    private fun store() = CoHostStore.create("live-1").also { it.addCoHostListener(listener) }

    /**
     * Sends a connection request with HOST_DYNAMIC_GRID, a default timeout of 10 and null in the
     * fourth argument, then runs idleMain and returns the completion.
     */
    private fun request(store: CoHostStore, liveID: String, timeout: Int = 10): TestCompletion {
        val sent = TestCompletion()
        store.requestHostConnection(liveID, CoHostLayoutTemplate.HOST_DYNAMIC_GRID, timeout, null, sent)
        idleMain()
        return sent
    }

    /**
     * Returns live IDs in the order the state holds them.
     */
    private fun connected(store: CoHostStore) = store.coHostState.connected.value.map { it.liveID }

    @Test
    fun remoteHostRequestsAndWeAccept() {
        val store = store()
        // anna asks with a 10-second timeout and the extension "hi", which reaches
        // onCoHostRequestReceived as extensionInfo.
        connections.requestConnection("live-anna", "live-1", 10, "hi")
        idleMain()
        // While the request is pending, applicant holds the inviter. Accepting clears it.
        assertEquals("anna", store.coHostState.applicant.value?.userID)
        val accepted = TestCompletion()
        store.acceptHostConnection("live-anna", accepted)
        idleMain()
        assertTrue(accepted.succeeded)
        assertNull(store.coHostState.applicant.value)
        assertEquals(CoHostStatus.CONNECTED, store.coHostState.coHostStatus.value)
        // When anna asked, live-anna comes before live-1. When we ask, as in the next test, live-1
        // comes first.
        assertEquals(listOf("live-anna", "live-1"), connected(store))
        assertEquals(listOf("request from anna live-anna hi", "joined anna"), events)
    }

    @Test
    fun weRequestAndTheRemoteHostRejectsThenAccepts() {
        val store = store()
        assertTrue(request(store, "live-anna").succeeded)
        assertEquals(listOf("live-anna"), store.coHostState.invitees.value.map { it.liveID })
        connections.respondToConnection("live-anna", "live-1", false)
        idleMain()
        // A rejection empties invitees.
        assertEquals(emptyList<SeatUserInfo>(), store.coHostState.invitees.value)
        request(store, "live-anna")
        connections.respondToConnection("live-anna", "live-1", true)
        idleMain()
        assertEquals(listOf("live-1", "live-anna"), connected(store))
        // After the connection, the engine holds this experimental setting, compared as an exact
        // JSON string.
        assertEquals("{\"templateId\":600}",
            TUIRoomEngine.sharedInstance().getExperimentalSetting("setCoHostLayoutTemplateId"))
        val muted = TestCompletion()
        store.muteRemoteHostAudio("live-anna", true, muted)
        idleMain()
        assertTrue(muted.succeeded)
        connections.exitConnection("live-anna")
        idleMain()
        assertEquals(CoHostStatus.DISCONNECTED, store.coHostState.coHostStatus.value)
        // anna leaving ends the connection for us too: the status is DISCONNECTED and connected is
        // empty, our own live included.
        assertEquals(emptyList<String>(), connected(store))
        assertEquals(listOf("rejected by anna", "accepted by anna", "joined anna", "left anna"), events)
    }

    @Test
    fun weExitTheConnection() {
        val store = store()
        connections.requestConnection("live-anna", "live-1", 0, "")
        idleMain()
        store.acceptHostConnection("live-anna", null)
        idleMain()
        val exited = TestCompletion()
        store.exitHostConnection(exited)
        idleMain()
        assertTrue(exited.succeeded)
        assertEquals(CoHostStatus.DISCONNECTED, store.coHostState.coHostStatus.value)
        // Not connected any more: there is nothing to exit or mute.
        val again = TestCompletion()
        store.exitHostConnection(again)
        val mute = TestCompletion()
        store.muteRemoteHostAudio("live-anna", true, mute)
        idleMain()
        assertEquals(TUICommonDefine.Error.FAILED.value, again.code)
        assertEquals(TUICommonDefine.Error.FAILED.value, mute.code)
    }

    @Test
    fun candidatesArePagedByCursor() {
        // These 20 lives plus live-anna and live-1 make 22 in all.
        repeat(20) { remoteLive("owner$it", "live-owner$it") }
        val store = store()
        val first = TestCompletion()
        // An empty cursor starts from the first page, which holds 20 lives.
        store.getCoHostCandidates("", first)
        idleMain()
        assertTrue(first.succeeded)
        assertEquals(20, store.coHostState.candidates.value.size)
        val cursor = store.coHostState.candidatesCursor.value
        // Fetching the next page appends to candidates, 20 + 2 = 22, rather than replacing them,
        // and the cursor returns to "" once nothing is left.
        store.getCoHostCandidates(cursor, null)
        idleMain()
        // 22 lives in all: the second page brings the last two.
        assertEquals(22, store.coHostState.candidates.value.size)
        assertEquals("", store.coHostState.candidatesCursor.value)
    }

    @Test
    fun requestsFailTimeOutAndAreCancelledOnlyWhilePending() {
        val store = store()
        val unknown = request(store, "live-none")
        // An unknown live fails with ROOM_NOT_EXISTS and is never added to invitees.
        assertEquals(TUILiveConnectionManager.ConnectionCode.ROOM_NOT_EXISTS.value, unknown.code)
        assertEquals(emptyList<SeatUserInfo>(), store.coHostState.invitees.value)
        request(store, "live-anna", timeout = 5)
        // The timeout is 5 and the clock moves 6 seconds, which empties invitees and logs the
        // host-to-anna timeout.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6))
        assertEquals(emptyList<SeatUserInfo>(), store.coHostState.invitees.value)
        assertEquals(listOf("timeout host to anna"), events)
        request(store, "live-anna")
        val cancelled = TestCompletion()
        store.cancelHostConnection("live-anna", cancelled)
        idleMain()
        assertTrue(cancelled.succeeded)
        request(store, "live-anna")
        connections.respondToConnection("live-anna", "live-1", true)
        idleMain()
        val cancel = TestCompletion()
        // anna has already accepted, so there is nothing to cancel. The call fails with
        // REQUEST_ID_INVALID and the connection stays up.
        store.cancelHostConnection("live-anna", cancel)
        idleMain()
        assertEquals(TUICommonDefine.Error.REQUEST_ID_INVALID.value, cancel.code)
        assertEquals(CoHostStatus.CONNECTED, store.coHostState.coHostStatus.value)
    }
}
