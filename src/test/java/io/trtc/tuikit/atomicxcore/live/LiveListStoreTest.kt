/*
 * Tests the shared live-list store against in-process room and IM servers under Robolectric. Each
 * test signs in as "host" and sets up lives, either on RoomServer directly or through the store.
 * It then calls a store method and drains the main looper with idleMain before checking the
 * store's observable state or what a completion recorded. The store is one process-wide instance,
 * so every test relies on signIn to leave any live the previous test was in and to reset the
 * servers. Tests that add listeners remove them again at their end.
 */
package io.trtc.tuikit.atomicxcore.live

import com.tencent.cloud.tuikit.engine.common.TUICommonDefine
import com.tencent.cloud.tuikit.engine.extension.TUILiveGiftManager
import com.tencent.cloud.tuikit.engine.extension.TUILiveListManager
import com.tencent.cloud.tuikit.engine.room.RoomServer
import com.tencent.cloud.tuikit.engine.room.TUIRoomEngine
import io.trtc.tuikit.atomicxcore.TestCompletion
import io.trtc.tuikit.atomicxcore.api.device.DeviceFocusOwner
import io.trtc.tuikit.atomicxcore.api.device.DeviceStore
import io.trtc.tuikit.atomicxcore.api.live.LiveEndedReason
import io.trtc.tuikit.atomicxcore.api.live.LiveInfo
import io.trtc.tuikit.atomicxcore.api.live.LiveKickedOutReason
import io.trtc.tuikit.atomicxcore.api.live.LiveListListener
import io.trtc.tuikit.atomicxcore.api.live.LiveListStore
import io.trtc.tuikit.atomicxcore.api.live.LiveSeatStore
import io.trtc.tuikit.atomicxcore.api.live.MetaDataCompletionHandler
import io.trtc.tuikit.atomicxcore.api.live.StopLiveCompletionHandler
import io.trtc.tuikit.atomicxcore.idleMain
import io.trtc.tuikit.atomicxcore.impl.device.DeviceStoreImpl
import io.trtc.tuikit.atomicxcore.impl.live.LiveListStoreImpl
import io.trtc.tuikit.atomicxcore.impl.live.RoomLeaveListener
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LiveListStoreTest {
    /**
     * This is the shared instance, so its state carries from test to test unless signIn clears it.
     */
    private val store = LiveListStore.shared()
    private val server = RoomServer.getInstance()

    @Before
    fun setUp() {
        // signIn leaves any current live, logs out, resets RoomServer, LiveConnectionServer and
        // IMServer, then logs in with the display name "Host", which is the userID with its first
        // letter capitalized.
        signIn("host")
    }

    @Test
    fun createdLiveIsCurrentListedAndHasTheDeviceFocus() {
        // The room engine's self info holds the name signIn gave the IM user, which shows that the
        // login reached the engine.
        assertEquals("Host", TUIRoomEngine.getSelfInfo().userName)
        val created = createLive("live-1")
        assertEquals("live-1", created.liveInfo?.liveID)
        assertEquals("host", store.liveState.currentLive.value.liveOwner.userID)
        // Creating a live hands the device focus to the live, which the test reads from the
        // implementation class.
        assertEquals(DeviceFocusOwner.LIVE, (DeviceStore.shared() as DeviceStoreImpl).focusOwner)
        val fetched = TestCompletion()
        // An empty cursor asks for the first page, and 10 is the page size.
        store.fetchLiveList("", 10, fetched)
        // Completions and state changes are only delivered once the main looper runs, so every
        // assertion waits for idleMain.
        idleMain()
        assertTrue(fetched.succeeded)
        assertEquals(listOf("live-1"), store.liveState.liveList.value.map { it.liveID })
    }

    @Test
    fun liveListIsFetchedPageByPageWithTheCursor() {
        // Three remote lives are fetched in pages of two, so the second page holds only the third
        // live.
        remoteLive("a", "live-a")
        remoteLive("b", "live-b")
        remoteLive("c", "live-c")
        store.fetchLiveList("", 2, null)
        idleMain()
        assertEquals(listOf("live-a", "live-b"), store.liveState.liveList.value.map { it.liveID })
        // After a page of two, the cursor is "2", and passing it back fetches the next page and
        // appends to the list.
        assertEquals("2", store.liveState.liveListCursor.value)
        store.fetchLiveList(store.liveState.liveListCursor.value, 2, null)
        idleMain()
        assertEquals(listOf("live-a", "live-b", "live-c"), store.liveState.liveList.value.map { it.liveID })
        // After the last page the cursor is empty, which means there are no more pages.
        assertEquals("", store.liveState.liveListCursor.value)
        // A first page again replaces the list.
        store.fetchLiveList("", 1, null)
        idleMain()
        assertEquals(listOf("live-a"), store.liveState.liveList.value.map { it.liveID })
    }

    @Test
    fun fetchLiveInfoGivesOneLiveOrTheServersError() {
        // remoteLive capitalizes the owner ID, so the owner name reads "Anna".
        remoteLive("anna", "live-anna", name = "Anna sings")
        val found = LiveInfoResult()
        store.fetchLiveInfo("live-anna", found)
        val missing = LiveInfoResult()
        // Both requests are queued before the looper drains, and each completion records its own
        // result.
        store.fetchLiveInfo("no-such-live", missing)
        idleMain()
        assertEquals("Anna sings", found.liveInfo?.liveName)
        assertEquals("Anna", found.liveInfo?.liveOwner?.userName)
        // For an unknown ID only onFailure runs, with ROOM_ID_NOT_EXIST, so missing.liveInfo stays
        // null.
        assertEquals(TUICommonDefine.Error.ROOM_ID_NOT_EXIST.value, missing.code)
    }

    @Test
    fun joiningEntersTheLiveAndItsStores() {
        remoteLive("anna", "live-anna")
        val joined = joinLive("live-anna")
        assertEquals("live-anna", joined.liveInfo?.liveID)
        assertEquals("live-anna", store.liveState.currentLive.value.liveID)
        // The seat store entered with the live and read its seats: the owner holds seat 0.
        assertEquals("anna", LiveSeatStore.create("live-anna").liveSeatState.seatList.value[0].userInfo.userID)
    }

    @Test
    fun joiningAnUnknownLiveFailsAndLeavesNoCurrentLive() {
        // joinLive waits on the looper itself, so the result is ready here.
        val joined = joinLive("no-such-live")
        assertNull(joined.liveInfo)
        assertEquals(TUICommonDefine.Error.ROOM_ID_NOT_EXIST.value, joined.code)
        // A failed join leaves currentLive with an empty liveID.
        assertEquals("", store.liveState.currentLive.value.liveID)
    }

    @Test
    fun leavingTellsTheLeaveListenersAndClearsTheCurrentLive() {
        remoteLive("anna", "live-anna")
        joinLive("live-anna")
        val leaving = mutableListOf<String>()
        // The listener is registered on the implementation's pendingTasks and is told the liveID
        // just before the store leaves the room.
        val listener = object : RoomLeaveListener() {
            override fun onWillLeaveRoom(liveID: String) {
                leaving.add(liveID)
            }
        }
        (store as LiveListStoreImpl).pendingTasks.addListener(listener)
        val left = TestCompletion()
        store.leaveLive(left)
        idleMain()
        assertTrue(left.succeeded)
        assertEquals(listOf("live-anna"), leaving)
        assertEquals("", store.liveState.currentLive.value.liveID)
        // After leaving, the engine reports no seats, so seat state from the live is gone as well.
        assertTrue(TUIRoomEngine.sharedInstance().querySeatList().isEmpty())
        // store is smart-cast to LiveListStoreImpl by the earlier cast, and removing the listener
        // keeps it out of later tests that share the store.
        store.pendingTasks.removeListener(listener)
    }

    @Test
    fun endingTheLiveAnswersItsStatistics() {
        createLive("live-1")
        // Registers a gift "rose" worth 10 coins, so gifts sent in the live can be priced.
        server.addGift("", "c1", "Popular", TUILiveGiftManager.GiftInfo().apply {
            giftId = "rose"
            coins = 10
        })
        // A fan joins, then sends 3 likes, 2 roses and 1 text message, which the statistics must
        // count.
        server.joinLive("live-1", "fan")
        server.sendLike("live-1", "fan", 3)
        server.sendGift("live-1", "fan", "rose", 2)
        server.sendTextMessage("live-1", "fan", "hello")
        var statistics: TUILiveListManager.LiveStatisticsData? = null
        store.endLive(object : StopLiveCompletionHandler {
            override fun onSuccess(statisticsData: TUILiveListManager.LiveStatisticsData) {
                statistics = statisticsData
            }

            override fun onFailure(code: Int, desc: String) {}
        })
        idleMain()
        // Worked: 1 viewer (the fan), 3 likes, 2 gifts, 2 × 10 = 20 coins and 1 message.
        assertEquals(1, statistics?.totalViewers)
        assertEquals(3, statistics?.totalLikesReceived)
        assertEquals(2, statistics?.totalGiftsSent)
        assertEquals(20, statistics?.totalGiftCoins)
        assertEquals(1, statistics?.totalMessageCount)
        // Ending clears the current live and deletes the room on the server, so a later fetch
        // finds no such room.
        assertEquals("", store.liveState.currentLive.value.liveID)
        val gone = LiveInfoResult()
        store.fetchLiveInfo("live-1", gone)
        idleMain()
        assertEquals(TUICommonDefine.Error.ROOM_ID_NOT_EXIST.value, gone.code)
    }

    @Test
    fun updateLiveInfoAppliesOnlyTheFlaggedFields() {
        // Starts from a known name and notice so the test can see which fields the update changes.
        createLive("live-1", LiveInfo(liveID = "live-1", liveName = "old name", notice = "old notice"))
        val update = LiveInfo(liveID = "live-1", liveName = "new name", notice = "new notice")
        val result = TestCompletion()
        // Only LIVE_NAME is flagged, so the new notice in update is ignored both locally and on
        // the server.
        store.updateLiveInfo(update, listOf(LiveInfo.ModifyFlag.LIVE_NAME), result)
        idleMain()
        assertTrue(result.succeeded)
        assertEquals("new name", store.liveState.currentLive.value.liveName)
        assertEquals("old notice", store.liveState.currentLive.value.notice)
        val fetched = LiveInfoResult()
        store.fetchLiveInfo("live-1", fetched)
        idleMain()
        assertEquals("new name", fetched.liveInfo?.liveName)
        assertEquals("old notice", fetched.liveInfo?.notice)
    }

    @Test
    fun metadataIsSetByTheOwnerAndQueriedBack() {
        createLive("live-1")
        val set = TestCompletion()
        store.updateLiveMetaData(hashMapOf("topic" to "music", "level" to "3"), set)
        idleMain()
        assertTrue(set.succeeded)
        assertEquals("music", store.liveState.currentLive.value.metaData["topic"])
        var queried: Map<String, String>? = null
        // Only "topic" is asked for, so "level" is left out of the answer even though it was set.
        store.queryMetaData(listOf("topic"), object : MetaDataCompletionHandler {
            override fun onSuccess(metaData: HashMap<String, String>) {
                queried = metaData
            }

            override fun onFailure(code: Int, desc: String) {}
        })
        idleMain()
        assertEquals(mapOf("topic" to "music"), queried)
    }

    @Test
    fun audienceMayNotSetMetadata() {
        // Here the local user is an audience member in anna's live, not its owner.
        remoteLive("anna", "live-anna")
        joinLive("live-anna")
        val set = TestCompletion()
        store.updateLiveMetaData(hashMapOf("topic" to "music"), set)
        idleMain()
        // Setting metadata as audience fails with PERMISSION_DENIED.
        assertEquals(TUICommonDefine.Error.PERMISSION_DENIED.value, set.code)
    }

    @Test
    fun listenerHearsTheLiveEndAndBeingKickedOut() {
        val events = mutableListOf<String>()
        val listener = object : LiveListListener() {
            override fun onLiveEnded(liveID: String, reason: LiveEndedReason, message: String) {
                events.add("ended $liveID $reason")
            }

            override fun onKickedOutOfLive(liveID: String, reason: LiveKickedOutReason, message: String) {
                events.add("kicked $liveID $reason")
            }
        }
        store.addLiveListListener(listener)
        remoteLive("anna", "live-anna")
        joinLive("live-anna")
        // When the server ends the live, the listener hears ENDED_BY_HOST and the store clears the
        // current live.
        server.endLive("live-anna")
        idleMain()
        assertEquals("", store.liveState.currentLive.value.liveID)
        remoteLive("bob", "live-bob")
        joinLive("live-bob")
        // Bob removes the local user from his own live, and the listener reports this as BY_ADMIN.
        server.kickOutOfRoom("live-bob", "bob", "host")
        idleMain()
        // Events arrive in the order they happened: first the end of anna's live, then the kick
        // from bob's.
        assertEquals(listOf("ended live-anna ENDED_BY_HOST", "kicked live-bob BY_ADMIN"), events)
        assertEquals("", store.liveState.currentLive.value.liveID)
        store.removeLiveListListener(listener)
    }
}
