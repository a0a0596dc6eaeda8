package io.trtc.tuikit.atomicxcore.live

import com.tencent.cloud.tuikit.engine.room.RoomServer
import io.trtc.tuikit.atomicxcore.TestCompletion
import io.trtc.tuikit.atomicxcore.api.barrage.Barrage
import io.trtc.tuikit.atomicxcore.api.barrage.BarrageStore
import io.trtc.tuikit.atomicxcore.api.barrage.BarrageType
import io.trtc.tuikit.atomicxcore.api.live.LiveInfo
import io.trtc.tuikit.atomicxcore.api.live.LiveListStore
import io.trtc.tuikit.atomicxcore.idleMain
import io.trtc.tuikit.atomicxcore.impl.barrage.BarrageStoreImpl
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BarrageStoreTest {
    private val server = RoomServer.getInstance()

    @Before
    fun setUp() {
        signIn("host")
    }

    @Test
    fun sentAndReceivedBarragesAreListed() {
        createLive("live-1")
        val store = BarrageStore.create("live-1")
        val sent = TestCompletion()
        store.sendTextMessage("hello all", mapOf("color" to "red"), sent)
        // Drain the main looper so the local send lands in the list before the remote user speaks;
        // the list is in arrival order.
        idleMain()
        server.joinLive("live-1", "fan")
        server.sendTextMessage("live-1", "fan", "hi host")
        idleMain()
        assertTrue(sent.succeeded)
        val list = store.barrageState.messageList.value
        assertEquals(listOf("hello all", "hi host"), list.map { it.textContent })
        // The locally sent message is listed with the signed-in user as sender.
        assertEquals(listOf("host", "fan"), list.map { it.sender.userID })
        assertEquals("red", list[0].extensionInfo["color"])
    }

    @Test
    fun customMessagesAndLocalTipsAreListed() {
        createLive("live-1")
        val store = BarrageStore.create("live-1")
        store.sendCustomMessage("welcome", "{\"level\":2}", null)
        idleMain()
        // appendLocalTip is asserted without idleMain, so the tip must be listed as soon as the
        // call returns.
        store.appendLocalTip(Barrage(liveID = "live-1", textContent = "tip"))
        val list = store.barrageState.messageList.value
        assertEquals(listOf(BarrageType.CUSTOM, BarrageType.TEXT), list.map { it.messageType })
        assertEquals("welcome", list[0].businessID)
        assertEquals("{\"level\":2}", list[0].data)
        assertEquals("tip", list[1].textContent)
    }

    @Test
    fun messageListKeepsTheLatestThousand() {
        createLive("live-1")
        val store = BarrageStore.create("live-1")
        // 1001 appends against a cap of 1000: "tip 0" is dropped, so the list runs from "tip 1" to
        // "tip 1000".
        repeat(1001) { store.appendLocalTip(Barrage(textContent = "tip $it")) }
        val list = store.barrageState.messageList.value
        assertEquals(1000, list.size)
        assertEquals("tip 1", list.first().textContent)
        assertEquals("tip 1000", list.last().textContent)
    }

    @Test
    fun allowSendFollowsTheRoomWideMute() {
        createLive("live-1")
        // allowSendMessage is read through the BarrageStoreImpl type.
        val store = BarrageStore.create("live-1") as BarrageStoreImpl
        // Only IS_MESSAGE_DISABLE is flagged, so the update touches just the room-wide mute;
        // allowSendMessage follows it once idleMain runs.
        LiveListStore.shared().updateLiveInfo(
            LiveInfo(liveID = "live-1", isMessageDisable = true),
            listOf(LiveInfo.ModifyFlag.IS_MESSAGE_DISABLE),
            null
        )
        idleMain()
        assertFalse(store.allowSendMessage.value)
        LiveListStore.shared().updateLiveInfo(
            LiveInfo(liveID = "live-1", isMessageDisable = false),
            listOf(LiveInfo.ModifyFlag.IS_MESSAGE_DISABLE),
            null
        )
        idleMain()
        assertTrue(store.allowSendMessage.value)
    }
}
