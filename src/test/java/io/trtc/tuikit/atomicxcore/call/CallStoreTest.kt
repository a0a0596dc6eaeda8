/*
 * Exercises the shared CallStore against the process-wide CallServer and IMServer. Each test
 * drives alice's side through the store and the other users through the server, then checks the
 * observable state and the listener's event log. setUp resets both servers, registers alice, bob
 * and carol, logs in as alice and drains the main looper before attaching the listener, so every
 * test starts signed in with an empty event list. Because the store is a singleton that outlives
 * each test instance, tearDown must detach the listener. Server-side actions are followed by
 * idleMain before state is read.
 */
package io.trtc.tuikit.atomicxcore.call

import com.tencent.cloud.tuikit.engine.call.CallServer
import com.tencent.cloud.tuikit.engine.call.TUICallDefine
import com.tencent.imsdk.v2.IMServer
import io.trtc.tuikit.atomicxcore.TestCompletion
import io.trtc.tuikit.atomicxcore.complete
import io.trtc.tuikit.atomicxcore.api.call.CallDirection
import io.trtc.tuikit.atomicxcore.api.call.CallEndReason
import io.trtc.tuikit.atomicxcore.api.call.CallListener
import io.trtc.tuikit.atomicxcore.api.call.CallMediaType
import io.trtc.tuikit.atomicxcore.api.call.CallParams
import io.trtc.tuikit.atomicxcore.api.call.CallParticipantStatus
import io.trtc.tuikit.atomicxcore.api.call.CallStore
import io.trtc.tuikit.atomicxcore.api.login.LoginStore
import io.trtc.tuikit.atomicxcore.idleMain
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class CallStoreTest {
    /**
     * CallStore.shared is one instance for the whole run, so anything left in it carries into the
     * next test; the server resets in setUp and the hangups at the end of tests clear it.
     */
    private val store = CallStore.shared
    private val state = store.observerState
    private val server = CallServer.getInstance()
    /**
     * Each listener callback appends one readable line, so a test can compare exact order, e.g. a
     * connected outgoing video call yields ["started Video", "ended Hangup by alice"].
     */
    private val events = mutableListOf<String>()
    /**
     * Held in a field so tearDown's removeListener gets the same object that setUp registered.
     */
    private val listener = object : CallListener() {
        override fun onCallReceived(callId: String, mediaType: CallMediaType, userData: String) {
            events.add("received $mediaType")
        }

        override fun onCallStarted(callId: String, mediaType: CallMediaType) {
            events.add("started $mediaType")
        }

        override fun onCallEnded(callId: String, mediaType: CallMediaType, reason: CallEndReason, userId: String) {
            events.add("ended $reason by $userId")
        }
    }

    @Before
    fun setUp() {
        IMServer.getInstance().reset()
        server.reset()
        IMServer.getInstance().addUser("alice", "Alice")
        IMServer.getInstance().addUser("bob", "Bob")
        IMServer.getInstance().addUser("carol", "Carol")
        // The completion result is not checked here; idleMain then drains the main looper so the
        // login has been processed before the store is used.
        LoginStore.shared.login(RuntimeEnvironment.getApplication(), 1400000001, "alice", "sig", TestCompletion())
        idleMain()
        store.addListener(listener)
    }

    @After
    fun tearDown() {
        store.removeListener(listener)
    }

    /**
     * Maps participant id to status for whole-map assertions; associate keeps only the last entry
     * for a repeated id, so a duplicate participant would not show here.
     */
    private fun statuses() = state.allParticipants.value.associate { it.id to it.status }

    /**
     * Outgoing call: before bob accepts, both sides are Waiting and bob's name comes from the
     * profile added in setUp. After accept, the id the server gave alice appears in state. Hangup
     * must clear activeCall and participants and remove bob from the server call, and the history
     * then holds exactly one Outgoing record.
     */
    @Test
    fun callingAUserWhoAcceptsConnectsAndHangingUpLeavesARecord() {
        assertTrue(complete { store.calls(listOf("bob"), CallMediaType.Video, CallParams(roomId = "room1"), it) }.succeeded)
        assertEquals(linkedSetOf("bob"), state.activeCall.value.inviteeIds)
        assertEquals("alice", state.activeCall.value.inviterId)
        assertEquals(mapOf("alice" to CallParticipantStatus.Waiting, "bob" to CallParticipantStatus.Waiting), statuses())
        assertEquals("Bob", state.allParticipants.value.first { it.id == "bob" }.name)

        // accept returns 0 on success; the call id is read only after idleMain, once the accept
        // has reached the store.
        assertEquals(0, server.accept("bob"))
        idleMain()
        val callId = server.getCallId("alice")
        assertEquals(callId, state.activeCall.value.callId)
        assertEquals("room1", state.activeCall.value.roomId)
        assertEquals(CallMediaType.Video, state.activeCall.value.mediaType)
        assertEquals(mapOf("alice" to CallParticipantStatus.Accept, "bob" to CallParticipantStatus.Accept), statuses())
        assertEquals(CallParticipantStatus.Accept, state.selfInfo.value.status)

        assertTrue(complete { store.hangup(it) }.succeeded)
        // The caller sees no received event, only started and then ended.
        assertEquals(listOf("started Video", "ended Hangup by alice"), events)
        assertEquals("", state.activeCall.value.callId)
        assertTrue(state.allParticipants.value.isEmpty())
        assertEquals(null, server.getCallId("bob"))

        // An empty cursor with count 20 asks for the first page; single() also fails if the call
        // was recorded twice.
        assertTrue(complete { store.queryRecentCalls("", 20, it) }.succeeded)
        val record = state.recentCalls.value.single()
        assertEquals(callId, record.callId)
        assertEquals(CallDirection.Outgoing, record.result)
        assertEquals(linkedSetOf("bob"), record.inviteeIds)
    }

    /**
     * Incoming call from bob: after idleMain the store has reported received Audio with alice
     * Waiting. Rejecting ends the call on both sides, with the reason Reject attributed to alice.
     */
    @Test
    fun anIncomingCallCanBeRejected() {
        val callId = server.call("bob", listOf("alice"), TUICallDefine.MediaType.Audio)
        idleMain()
        assertEquals(listOf("received Audio"), events)
        assertEquals(callId, state.activeCall.value.callId)
        assertEquals("bob", state.activeCall.value.inviterId)
        assertEquals(CallParticipantStatus.Waiting, state.selfInfo.value.status)

        assertTrue(complete { store.reject(it) }.succeeded)
        assertEquals("ended Reject by alice", events.last())
        assertEquals("", state.activeCall.value.callId)
        assertEquals(null, server.getCallId("bob"))
    }

    /**
     * After alice accepts, bob hanging up on the server is reported with bob as the user, and
     * alice's record is Incoming because she answered.
     */
    @Test
    fun anAcceptedIncomingCallEndsWhenTheCallerHangsUp() {
        val callId = server.call("bob", listOf("alice"), TUICallDefine.MediaType.Video)
        idleMain()
        assertTrue(complete { store.accept(it) }.succeeded)
        assertEquals(callId, state.activeCall.value.callId)
        assertEquals(mapOf("bob" to CallParticipantStatus.Accept, "alice" to CallParticipantStatus.Accept), statuses())

        server.hangup("bob")
        idleMain()
        assertEquals("ended Hangup by bob", events.last())
        assertTrue(state.allParticipants.value.isEmpty())
        assertTrue(complete { store.queryRecentCalls("", 20, it) }.succeeded)
        assertEquals(CallDirection.Incoming, state.recentCalls.value.single().result)
    }

    /**
     * Inviting carol into a running call puts her in Waiting until the server accepts for her.
     * When alice then hangs up, bob and carol still share one server call id, so one participant
     * leaving does not end a call of three.
     */
    @Test
    fun invitingAddsAParticipantToTheRunningCall() {
        complete { store.calls(listOf("bob"), CallMediaType.Audio, null, it) }
        server.accept("bob")
        idleMain()
        assertTrue(complete { store.invite(listOf("carol"), null, it) }.succeeded)
        assertEquals(CallParticipantStatus.Waiting, statuses()["carol"])
        server.accept("carol")
        idleMain()
        assertEquals(CallParticipantStatus.Accept, statuses()["carol"])

        complete { store.hangup(it) }
        // The call goes on between the other two.
        assertEquals(server.getCallId("bob"), server.getCallId("carol"))
        assertNotNull(server.getCallId("bob"))
    }

    /**
     * alice joins a call between bob and carol by id without being invited; the store emits only a
     * started event, no received, and all three end up Accept.
     */
    @Test
    fun joiningARunningCallByItsId() {
        val callId = server.call("bob", listOf("carol"), TUICallDefine.MediaType.Video)
        server.accept("carol")
        assertTrue(complete { store.join(callId, it) }.succeeded)
        assertEquals(listOf("started Audio"), events)
        assertEquals(callId, state.activeCall.value.callId)
        assertEquals(CallMediaType.Video, state.activeCall.value.mediaType)
        assertEquals(
            mapOf(
                "alice" to CallParticipantStatus.Accept, "bob" to CallParticipantStatus.Accept,
                "carol" to CallParticipantStatus.Accept
            ),
            statuses()
        )
        complete { store.hangup(it) }
    }

    /**
     * A rejected incoming call is recorded as Missed; deleting it by its call id empties the
     * history, and querying an empty history still reports success.
     */
    @Test
    fun deletingARecordRemovesItFromTheHistory() {
        // call returns a nullable id; !! makes the test fail here if the server returned none.
        val callId = server.call("bob", listOf("alice"), TUICallDefine.MediaType.Audio)!!
        idleMain()
        complete { store.reject(it) }
        complete { store.queryRecentCalls("", 20, it) }
        assertEquals(CallDirection.Missed, state.recentCalls.value.single().result)

        assertTrue(complete { store.deleteRecentCalls(listOf(callId), it) }.succeeded)
        assertTrue(state.recentCalls.value.isEmpty())
        // An empty history still completes the query.
        assertTrue(complete { store.queryRecentCalls("", 20, it) }.succeeded)
        assertTrue(state.recentCalls.value.isEmpty())
    }

    /**
     * A call whose only invitee is the caller fails with ERR_INVALID_PARAMETERS and leaves no
     * active call; when the caller is mixed with others, the caller is dropped from inviteeIds.
     * Hanging up before anyone accepts ends with reason Canceled, not Hangup.
     */
    @Test
    fun theCallerIsNeverCalled() {
        val onlySelf = complete { store.calls(listOf("alice"), CallMediaType.Audio, null, it) }
        assertFalse(onlySelf.succeeded)
        assertEquals(CallServer.ERR_INVALID_PARAMETERS, onlySelf.code)
        assertEquals("", state.activeCall.value.callId)

        assertTrue(complete { store.calls(listOf("alice", "bob"), CallMediaType.Audio, null, it) }.succeeded)
        assertEquals(linkedSetOf("bob"), state.activeCall.value.inviteeIds)
        complete { store.hangup(it) }
        assertEquals("ended Canceled by alice", events.last())
    }

    /**
     * A failed join carries a code and a description and leaves both the active call and the event
     * log untouched.
     */
    @Test
    fun joiningAnUnknownCallFails() {
        val result = complete { store.join("call_unknown", it) }
        assertFalse(result.succeeded)
        assertEquals(CallServer.ERR_NO_CALL, result.code)
        assertNotNull(result.desc)
        assertEquals("", state.activeCall.value.callId)
        assertTrue(events.isEmpty())
    }

    /**
     * The duration ticks on a separate looper thread named call-duration-timer, which the test
     * finds among Robolectric's loopers and advances by hand. After a reconnect, three simulated
     * seconds must add exactly 3: if duration reads 5 after the reconnect it must then read 8,
     * where a second running ticker would give 11.
     */
    @Test
    fun theDurationCountsOncePerSecondAfterAReconnect() {
        complete { store.calls(listOf("bob"), CallMediaType.Audio, null, it) }
        server.accept("bob")
        idleMain()
        // first() throws if no such looper exists, so this also requires the timer thread to be
        // running once bob has accepted.
        val timer = shadowOf(ShadowLooper.getAllLoopers().first { it.thread.name == "call-duration-timer" })
        // Runs ticks already due so the baseline is taken after them, not mixed into the three
        // counted seconds.
        timer.idle()
        server.reconnect("alice")
        idleMain()
        timer.idle()
        val afterReconnect = state.activeCall.value.duration
        timer.idleFor(Duration.ofSeconds(3))
        assertEquals(afterReconnect + 3, state.activeCall.value.duration)
        complete { store.hangup(it) }
    }
}
