/*
 * Checks that a live's summary store follows what happens on the server and that its duration
 * advances. After signIn, the test creates "live-1", reads summaryData from
 * LiveSummaryStore.create, drives a fan's join, gifts and likes on RoomServer, and drains the
 * looper before each check. tearDown ends the live through the shared list store.
 */
package io.trtc.tuikit.atomicxcore.live

import com.tencent.cloud.tuikit.engine.extension.TUILiveGiftManager
import com.tencent.cloud.tuikit.engine.room.RoomServer
import io.trtc.tuikit.atomicxcore.api.live.LiveListStore
import io.trtc.tuikit.atomicxcore.api.live.LiveSummaryStore
import io.trtc.tuikit.atomicxcore.idleMain
import org.junit.Assert.assertEquals
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LiveSummaryStoreTest {
    private val server = RoomServer.getInstance()

    @Before
    fun setUp() {
        signIn("host")
    }

    @After
    fun tearDown() {
        // Ending the live stops the duration tick.
        LiveListStore.shared().endLive(null)
        idleMain()
    }

    @Test
    fun summaryFollowsTheLiveAndItsDurationTicks() {
        createLive("live-1")
        val summary = LiveSummaryStore.create("live-1").liveSummaryState.summaryData
        assertEquals(0, summary.value.totalViewers)
        // Registers "rose" at 5 coins, so the summary can total the coins of the gifts sent.
        server.addGift("", "c1", "Popular", TUILiveGiftManager.GiftInfo().apply {
            giftId = "rose"
            coins = 5
        })
        server.joinLive("live-1", "fan")
        server.sendGift("live-1", "fan", "rose", 3)
        server.sendLike("live-1", "fan", 7)
        idleMain()
        assertEquals(1, summary.value.totalViewers)
        assertEquals(3, summary.value.totalGiftsSent)
        // Worked: 3 roses × 5 coins = 15, from one sender.
        assertEquals(15, summary.value.totalGiftCoins)
        assertEquals(1, summary.value.totalGiftUniqueSenders)
        assertEquals(7, summary.value.totalLikesReceived)
        val before = summary.value.totalDuration
        // The tick runs once a second, off the main thread, then on it.
        val deadline = System.currentTimeMillis() + 5000
        while (summary.value.totalDuration == before && System.currentTimeMillis() < deadline) {
            Thread.sleep(50)
            idleMain()
        }
        // The loop stops at the first tick, so exactly one 1000 ms step is expected. If the
        // deadline passes with no tick, the value is unchanged and this fails.
        assertEquals(before + 1000, summary.value.totalDuration)
    }
}
