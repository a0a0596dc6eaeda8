/*
 * Checks GiftStore and LikeStore on live-1, with a remote viewer, fan, joined in setUp. setUp
 * registers the rose gift in a popular category twice, under "" with the names the first test
 * reads and under zh with the names it reads after setLanguage. Gift and like sends from fan go
 * through server and those from the local user through the stores. Listeners collect what arrives,
 * and each test removes its listener at the end.
 */
package io.trtc.tuikit.atomicxcore.live

import com.tencent.cloud.tuikit.engine.common.TUICommonDefine
import com.tencent.cloud.tuikit.engine.extension.TUILiveGiftManager
import com.tencent.cloud.tuikit.engine.room.RoomServer
import io.trtc.tuikit.atomicxcore.TestCompletion
import io.trtc.tuikit.atomicxcore.api.gift.Gift
import io.trtc.tuikit.atomicxcore.api.gift.GiftListener
import io.trtc.tuikit.atomicxcore.api.gift.GiftStore
import io.trtc.tuikit.atomicxcore.api.live.LikeListener
import io.trtc.tuikit.atomicxcore.api.live.LikeStore
import io.trtc.tuikit.atomicxcore.api.live.LiveUserInfo
import io.trtc.tuikit.atomicxcore.idleMain
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class GiftAndLikeStoreTest {
    private val server = RoomServer.getInstance()

    @Before
    fun setUp() {
        signIn("host")
        // The first argument selects the language set: entries under "" are returned by default,
        // and those under zh after setLanguage("zh").
        server.addGift("", "popular", "Popular", gift("rose", "Rose", 10))
        server.addGift("zh", "popular", "热门", gift("rose", "玫瑰", 10))
        createLive("live-1")
        server.addUser("fan", "Fan", "")
        server.joinLive("live-1", "fan")
        idleMain()
    }

    /**
     * Builds an engine GiftInfo from an ID, display name and coin price.
     */
    private fun gift(id: String, giftName: String, giftCoins: Long) = TUILiveGiftManager.GiftInfo().apply {
        giftId = id
        name = giftName
        coins = giftCoins
    }

    @Test
    fun usableGiftsFollowTheLanguage() {
        val store = GiftStore.create("live-1")
        val refreshed = TestCompletion()
        store.refreshUsableGifts(refreshed)
        idleMain()
        assertTrue(refreshed.succeeded)
        assertEquals("Popular", store.giftState.usableGifts.value.single().name)
        // One category holding one gift.
        assertEquals(listOf("Rose"), store.giftState.usableGifts.value.single().giftList.map { it.name })
        // The new language only shows up in usableGifts after the next refresh.
        store.setLanguage("zh")
        store.refreshUsableGifts(null)
        idleMain()
        assertEquals(listOf("玫瑰"), store.giftState.usableGifts.value.single().giftList.map { it.name })
    }

    @Test
    fun sentGiftsReachTheListenersOfTheLive() {
        val received = mutableListOf<String>()
        val listener = object : GiftListener() {
            override fun onReceiveGift(liveID: String, gift: Gift, count: Int, sender: LiveUserInfo) {
                received.add("$liveID ${gift.giftID} x$count from ${sender.userName}")
            }
        }
        val store = GiftStore.create("live-1")
        store.addGiftListener(listener)
        server.sendGift("live-1", "fan", "rose", 2)
        val sent = TestCompletion()
        store.sendGift("rose", 1, sent)
        val unknown = TestCompletion()
        store.sendGift("tulip", 1, unknown)
        idleMain()
        assertTrue(sent.succeeded)
        assertEquals(TUICommonDefine.Error.GIFT_NOT_EXIST.value, unknown.code)
        // Remote and local sends both reach the listener in the order they were made: fan's 2
        // roses, then the local 1. The unknown tulip fails with GIFT_NOT_EXIST and produces no
        // event.
        assertEquals(listOf("live-1 rose x2 from Fan", "live-1 rose x1 from Host"), received)
        store.removeGiftListener(listener)
    }

    @Test
    fun likesAddUpToTheLivesTotal() {
        val totals = mutableListOf<Long>()
        val listener = object : LikeListener() {
            override fun onReceiveLikesMessage(liveID: String, totalLikesReceived: Long, sender: LiveUserInfo) {
                totals.add(totalLikesReceived)
            }
        }
        val store = LikeStore.create("live-1")
        store.addLikeListener(listener)
        server.sendLike("live-1", "fan", 3)
        val sent = TestCompletion()
        store.sendLike(completion = sent)
        idleMain()
        assertTrue(sent.succeeded)
        // The listener gets running totals, not increments: fan's 3 likes give 3, and sendLike
        // with default arguments adds one for 4, which totalLikeCount also holds.
        assertEquals(listOf(3L, 4L), totals)
        assertEquals(4L, store.likeState.totalLikeCount.value)
        store.removeLikeListener(listener)
    }
}
