/*
 * Tests BattleStore by playing the remote host through the LiveConnectionServer instance while the
 * store acts for the local host "host" in live-1. setUp connects live-1 with anna's live-anna
 * through CoHostStore before the battle store exists, because battles are only offered between
 * connected lives. Each test does one side of the exchange through the store and the other through
 * connections, calls idleMain, and then checks battleState and the ordered events list that the
 * listener fills. Time-based endings are reached by moving Robolectric's main looper clock forward
 * with idleFor, not by waiting.
 */
package io.trtc.tuikit.atomicxcore.live

import android.os.Looper
import com.tencent.cloud.tuikit.engine.common.TUICommonDefine
import com.tencent.cloud.tuikit.engine.extension.TUILiveBattleManager
import com.tencent.cloud.tuikit.engine.room.LiveConnectionServer
import io.trtc.tuikit.atomicxcore.TestCompletion
import io.trtc.tuikit.atomicxcore.api.live.BattleConfig
import io.trtc.tuikit.atomicxcore.api.live.BattleEndedReason
import io.trtc.tuikit.atomicxcore.api.live.BattleInfo
import io.trtc.tuikit.atomicxcore.api.live.BattleListener
import io.trtc.tuikit.atomicxcore.api.live.BattleRequestCallback
import io.trtc.tuikit.atomicxcore.api.live.BattleStore
import io.trtc.tuikit.atomicxcore.api.live.CoHostLayoutTemplate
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
class BattleStoreTest {
    /**
     * Obtained with getInstance and used to act for anna: it requests, answers, scores, exits the
     * battle and drops the connection on her behalf.
     */
    private val connections = LiveConnectionServer.getInstance()
    /**
     * Log of listener callbacks in arrival order. setUp clears it last, so each test compares only
     * the events that its own steps caused.
     */
    private val events = mutableListOf<String>()
    /**
     * Set by onBattleRequestReceived so a test can reject or accept exactly the request that just
     * arrived. A second incoming request overwrites it.
     */
    private var receivedBattleID = ""
    /**
     * Each callback logs a short string whose shape differs by event: timeout names only the
     * invitee, and ended prints the reason, which is nullable and would print as null.
     */
    private val listener = object : BattleListener() {
        override fun onBattleRequestReceived(battleID: String, inviter: SeatUserInfo, invitee: SeatUserInfo) {
            receivedBattleID = battleID
            events.add("request ${inviter.userID} to ${invitee.userID}")
        }

        override fun onBattleRequestCancelled(battleID: String, inviter: SeatUserInfo, invitee: SeatUserInfo) {
            events.add("cancelled ${inviter.userID} to ${invitee.userID}")
        }

        override fun onBattleRequestTimeout(battleID: String, inviter: SeatUserInfo, invitee: SeatUserInfo) {
            events.add("timeout ${invitee.userID}")
        }

        override fun onBattleRequestAccept(battleID: String, inviter: SeatUserInfo, invitee: SeatUserInfo) {
            events.add("accepted by ${invitee.userID}")
        }

        override fun onBattleRequestReject(battleID: String, inviter: SeatUserInfo, invitee: SeatUserInfo) {
            events.add("rejected by ${invitee.userID}")
        }

        override fun onBattleStarted(battleInfo: BattleInfo, inviter: SeatUserInfo, invitees: List<SeatUserInfo>) {
            events.add("started ${inviter.userID} vs ${invitees.map { it.userID }}")
        }

        override fun onBattleEnded(battleInfo: BattleInfo, reason: BattleEndedReason?) {
            events.add("ended $reason")
        }

        override fun onUserExitBattle(battleID: String, battleUser: SeatUserInfo) {
            events.add("exit ${battleUser.userID}")
        }
    }

    /**
     * Captures the outcome of requestBattle. onError records nothing, so after a failure
     * battleInfo stays null and codes stays empty, and a later battleInfo!! in a test would throw.
     */
    private class RequestResult : BattleRequestCallback {
        var battleInfo: BattleInfo? = null
        /**
         * Per-invitee result codes keyed by user ID: a connected invitee gets 0 (anna in the first
         * test), and an unconnected one gets BattleCode.NOT_CONNECTED.
         */
        var codes: Map<String, Int> = emptyMap()

        override fun onSuccess(battleInfo: BattleInfo, resultMap: Map<String, Int>) {
            this.battleInfo = battleInfo
            codes = resultMap
        }

        override fun onError(code: Int, desc: String) {
        }
    }

    private lateinit var store: BattleStore

    /** The local host's live-1 connected with anna's live. */
    @Before
    fun setUp() {
        signIn("host")
        remoteLive("anna", "live-anna")
        createLive("live-1", LiveInfo(liveID = "live-1"))
        // Asks for a connection to live-anna with a 0 timeout, and with null for the two remaining
        // arguments.
        CoHostStore.create("live-1").requestHostConnection("live-anna", CoHostLayoutTemplate.HOST_DYNAMIC_GRID, 0,
            null, null)
        // anna's side accepts, so live-1 and live-anna are connected before any battle is
        // requested.
        connections.respondToConnection("live-anna", "live-1", true)
        store = BattleStore.create("live-1").also { it.addBattleListener(listener) }
        // idleMain runs after the store and its listener exist, and the clear that follows drops
        // whatever that run delivered.
        idleMain()
        events.clear()
    }

    /**
     * Requests a 60-second battle that needs a response from the given user IDs, with a default
     * timeout of 10. It runs idleMain before returning, so the result is already filled in when
     * the caller reads it.
     */
    private fun request(vararg userIDs: String, timeout: Int = 10): RequestResult {
        val result = RequestResult()
        store.requestBattle(BattleConfig(duration = 60, needResponse = true), userIDs.toList(), timeout, result)
        idleMain()
        return result
    }

    @Test
    fun battleIsRequestedAcceptedScoredAndExited() {
        val result = request("anna")
        val battleID = result.battleInfo!!.battleID
        // anna is connected, so her code is 0 and she becomes a pending invitee.
        assertEquals(mapOf("anna" to 0), result.codes)
        connections.respondToBattle("anna", battleID, true)
        idleMain()
        val battle = store.battleState.currentBattleInfo.value!!
        assertEquals(battleID, battle.battleID)
        // The configured duration of 60 appears as endTime - startTime = 60, so both timestamps
        // use the same unit as duration.
        assertEquals(60L, battle.endTime - battle.startTime)
        // The inviter comes first, then the invitees.
        assertEquals(listOf("host", "anna"), store.battleState.battleUsers.value.map { it.userID })
        connections.addBattleScore(battleID, "anna", 5)
        idleMain()
        // Only anna scored, yet host is listed with 0, so the score map holds every battle user
        // and not only those who scored.
        assertEquals(mapOf("host" to 0, "anna" to 5), store.battleState.battleScore.value)
        val exited = TestCompletion()
        store.exitBattle(battleID, exited)
        idleMain()
        assertTrue(exited.succeeded)
        assertNull(store.battleState.currentBattleInfo.value)
        assertEquals(emptyList<SeatUserInfo>(), store.battleState.battleUsers.value)
        // host's own exit is logged as exit host and then ended ALL_MEMBER_EXIT, and it clears
        // both currentBattleInfo and battleUsers.
        assertEquals(listOf("accepted by anna", "started host vs [anna]", "exit host", "ended ALL_MEMBER_EXIT"), events)
    }

    @Test
    fun remoteHostRequestsBattlesWeRejectThenAcceptUntilTimeIsOver() {
        // This is the engine-level BattleConfig used on anna's side, with a 30-second duration.
        val config = TUILiveBattleManager.BattleConfig().apply { duration = 30 }
        connections.requestBattle("live-anna", config, listOf("host"), 10)
        idleMain()
        val rejected = TestCompletion()
        // Rejects the request that was just logged. The next request then arrives with a new ID in
        // receivedBattleID.
        store.rejectBattle(receivedBattleID, rejected)
        idleMain()
        assertTrue(rejected.succeeded)
        connections.requestBattle("live-anna", config, listOf("host"), 10)
        idleMain()
        // The completion is null, so acceptance is checked through currentBattleInfo instead.
        store.acceptBattle(receivedBattleID, null)
        idleMain()
        assertEquals(receivedBattleID, store.battleState.currentBattleInfo.value?.battleID)
        // 31 seconds is one second past the 30-second duration, which ends the battle with
        // TIME_OVER and clears currentBattleInfo.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31))
        assertNull(store.battleState.currentBattleInfo.value)
        assertEquals(listOf("request anna to host", "rejected by host", "request anna to host", "accepted by host",
            "started anna vs [host]", "ended TIME_OVER"), events)
    }

    @Test
    fun remoteHostLeavingTheConnectionEndsTheBattle() {
        val battleID = request("anna").battleInfo!!.battleID
        connections.respondToBattle("anna", battleID, true)
        idleMain()
        // anna leaves the connection, not the battle, and that still logs her exit and ends the
        // battle with ALL_MEMBER_EXIT.
        connections.exitConnection("live-anna")
        idleMain()
        assertNull(store.battleState.currentBattleInfo.value)
        assertEquals(listOf("accepted by anna", "started host vs [anna]", "exit anna", "ended ALL_MEMBER_EXIT"), events)
    }

    @Test
    fun requestsNeedAConnectionTimeOutAndAreCancelledOnlyWhilePending() {
        // ben has a live but no connection with live-1.
        remoteLive("ben", "live-ben")
        val notConnected = request("ben")
        assertEquals(mapOf("ben" to TUILiveBattleManager.BattleCode.NOT_CONNECTED.value), notConnected.codes)
        request("anna", timeout = 5)
        // The timeout is 5 and the clock moves 6 seconds, so exactly one timeout for anna is
        // logged and nothing else.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6))
        assertEquals(listOf("timeout anna"), events)
        val cancelledID = request("anna").battleInfo!!.battleID
        val cancelled = TestCompletion()
        // The request is still pending here, so cancelling it succeeds.
        store.cancelBattleRequest(cancelledID, listOf("anna"), cancelled)
        idleMain()
        assertTrue(cancelled.succeeded)
        val battleID = request("anna").battleInfo!!.battleID
        connections.respondToBattle("anna", battleID, true)
        idleMain()
        val tooLate = TestCompletion()
        // anna has already accepted, so the request is no longer pending and the cancel is
        // refused. The code is asserted further down.
        store.cancelBattleRequest(battleID, listOf("anna"), tooLate)
        connections.exitBattle("anna", battleID)
        idleMain()
        val notInBattle = TestCompletion()
        // After anna's exit, host's own exitBattle fails with FAILED.
        store.exitBattle(battleID, notInBattle)
        idleMain()
        // Both codes are read only after the later idleMain calls have run.
        assertEquals(TUICommonDefine.Error.REQUEST_ID_INVALID.value, tooLate.code)
        assertEquals(TUICommonDefine.Error.FAILED.value, notInBattle.code)
    }
}
