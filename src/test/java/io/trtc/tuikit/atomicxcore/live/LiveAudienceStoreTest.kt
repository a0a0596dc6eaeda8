/*
 * Tests LiveAudienceStore for the local user "host", both as owner of live-1 (opened in FREE seat
 * mode by hostLive) and as a viewer of anna's live. Audience changes are made by other users
 * through the RoomServer instance and owner actions through the store. The tests check
 * audienceList, audienceCount and messageBannedUserList after idleMain, along with the listener's
 * event log. Server calls that throw IllegalStateException show that the store's admin and ban
 * changes took effect for that user.
 */
package io.trtc.tuikit.atomicxcore.live

import com.tencent.cloud.tuikit.engine.common.TUICommonDefine
import com.tencent.cloud.tuikit.engine.room.RoomServer
import io.trtc.tuikit.atomicxcore.TestCompletion
import io.trtc.tuikit.atomicxcore.complete
import io.trtc.tuikit.atomicxcore.api.live.LiveAudienceListener
import io.trtc.tuikit.atomicxcore.api.live.LiveAudienceStore
import io.trtc.tuikit.atomicxcore.api.live.LiveInfo
import io.trtc.tuikit.atomicxcore.api.live.LiveUserInfo
import io.trtc.tuikit.atomicxcore.api.live.TakeSeatMode
import io.trtc.tuikit.atomicxcore.idleMain
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LiveAudienceStoreTest {
    private val server = RoomServer.getInstance()
    private val events = mutableListOf<String>()
    /**
     * Logs each audience callback in arrival order. A join prints the user's name, which is empty
     * for a user never added with one.
     */
    private val listener = object : LiveAudienceListener() {
        override fun onAudienceJoined(audience: LiveUserInfo) {
            events.add("joined ${audience.userID} ${audience.userName}")
        }

        override fun onAudienceLeft(audience: LiveUserInfo) {
            events.add("left ${audience.userID}")
        }

        override fun onAudienceMessageDisabled(audience: LiveUserInfo, isDisable: Boolean) {
            events.add("disabled ${audience.userID} $isDisable")
        }
    }

    @Before
    fun setUp() {
        signIn("host")
        events.clear()
    }

    private fun hostLive(): LiveAudienceStore {
        createLive("live-1", LiveInfo(liveID = "live-1", seatMode = TakeSeatMode.FREE))
        return LiveAudienceStore.create("live-1").also { it.addLiveAudienceListener(listener) }
    }

    @Test
    fun remoteAudienceJoinsAndLeaves() {
        val store = hostLive()
        server.addUser("fan", "Fan", "")
        server.joinLive("live-1", "fan")
        idleMain()
        // audienceCount follows joins and leaves one by one: 1 after fan joins and 0 after fan
        // leaves.
        assertEquals(1, store.liveAudienceState.audienceCount.value)
        assertEquals(listOf("fan"), store.liveAudienceState.audienceList.value.map { it.userID })
        server.leaveLive("live-1", "fan")
        idleMain()
        assertEquals(0, store.liveAudienceState.audienceCount.value)
        assertTrue(store.liveAudienceState.audienceList.value.isEmpty())
        assertEquals(listOf("joined fan Fan", "left fan"), events)
    }

    @Test
    fun joiningFetchesTheAudienceWithoutTheOwner() {
        remoteLive("anna", "live-anna")
        server.joinLive("live-anna", "fan")
        joinLive("live-anna")
        val store = LiveAudienceStore.create("live-anna")
        // The list holds fan and host but not anna, who owns the live, so the count is 2.
        assertEquals(listOf("fan", "host"), store.liveAudienceState.audienceList.value.map { it.userID })
        assertEquals(2, store.liveAudienceState.audienceCount.value)
    }

    @Test
    fun administratorIsSetAndRevoked() {
        val store = hostLive()
        server.joinLive("live-1", "fan")
        val set = TestCompletion()
        store.setAdministrator("fan", set)
        idleMain()
        assertTrue(set.succeeded)
        // As an admin, the user may lock seats.
        server.lockSeat("live-1", "fan", 3, true, false, false)
        store.revokeAdministrator("fan", null)
        idleMain()
        // Once revoked, the same server call from fan throws.
        assertThrows(IllegalStateException::class.java) { server.lockSeat("live-1", "fan", 3, false, false, false) }
        val unknown = TestCompletion()
        store.setAdministrator("nobody", unknown)
        idleMain()
        // An unknown user ID fails with USER_NOT_EXIST.
        assertEquals(TUICommonDefine.Error.USER_NOT_EXIST.value, unknown.code)
    }

    @Test
    fun ownerKicksAUserOutOfTheRoom() {
        val store = hostLive()
        server.joinLive("live-1", "fan")
        idleMain()
        val kicked = TestCompletion()
        store.kickUserOutOfRoom("fan", kicked)
        idleMain()
        assertTrue(kicked.succeeded)
        // Kicking removes fan from both the list and the count.
        assertTrue(store.liveAudienceState.audienceList.value.isEmpty())
        assertEquals(0, store.liveAudienceState.audienceCount.value)
    }

    @Test
    fun disablingMessagesBansTheUserUntilEnabledAgain() {
        val store = hostLive()
        server.joinLive("live-1", "fan")
        idleMain()
        store.disableSendMessage("fan", true, null)
        idleMain()
        assertEquals(listOf("fan"), store.liveAudienceState.messageBannedUserList.value.map { it.userID })
        // While banned, fan's text message is refused by throwing.
        assertThrows(IllegalStateException::class.java) { server.sendTextMessage("live-1", "fan", "hi") }
        store.disableSendMessage("fan", false, null)
        idleMain()
        assertTrue(store.liveAudienceState.messageBannedUserList.value.isEmpty())
        server.sendTextMessage("live-1", "fan", "hi")
        // fan joined here without addUser, so the join event carries an empty name. Each ban
        // change logs one disabled event.
        assertEquals(listOf("joined fan ", "disabled fan true", "disabled fan false"), events)
        // complete passes the completion into the call, and its code is read right after.
        val refused = complete { store.disableSendMessage("nobody", true, it) }
        assertEquals(TUICommonDefine.Error.USER_NOT_EXIST.value, refused.code)
    }
}
