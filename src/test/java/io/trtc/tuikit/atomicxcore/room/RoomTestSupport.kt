package io.trtc.tuikit.atomicxcore.room

import com.tencent.cloud.tuikit.engine.room.ConferenceServer
import com.tencent.cloud.tuikit.engine.room.RoomServer
import com.tencent.imsdk.v2.IMServer
import io.trtc.tuikit.atomicxcore.TestCompletion
import io.trtc.tuikit.atomicxcore.api.ListResultCompletionHandler
import io.trtc.tuikit.atomicxcore.api.login.LoginStore
import io.trtc.tuikit.atomicxcore.api.room.CreateRoomOptions
import io.trtc.tuikit.atomicxcore.api.room.RoomStore
import io.trtc.tuikit.atomicxcore.api.room.RoomType
import io.trtc.tuikit.atomicxcore.idleMain
import org.junit.Assert.assertTrue
import org.robolectric.RuntimeEnvironment

/** Records what a store reports through its ListResultCompletionHandler. */
class ListResult<T> : ListResultCompletionHandler<T> {
    /**
     * A completion sets either list or code, never both.
     */
    var list: List<T>? = null
    var code: Int? = null

    override fun onSuccess(result: List<T>, cursor: String) {
        list = result
    }

    override fun onFailure(code: Int, desc: String) {
        this.code = code
    }
}

/**
 * Leaves the room of the previous test, then fresh services with users anna and ben, and the app
 * logged in as host; RoomStore.shared() has the room engine follow that login.
 */
fun signInToRooms() {
    val rooms = RoomStore.shared()
    // An empty room ID means no room is current, so there is nothing to leave.
    if (rooms.state.currentRoom.value?.roomID.orEmpty().isNotEmpty()) {
        rooms.leaveRoom(null)
    }
    LoginStore.shared.logout()
    // Runs the leave and the logout against the old services before those are reset below.
    idleMain()
    ConferenceServer.getInstance().reset()
    rooms.reset()
    IMServer.getInstance().reset()
    IMServer.getInstance().addUser("host", "Host")
    RoomServer.getInstance().addUser("anna", "Anna", "")
    RoomServer.getInstance().addUser("ben", "Ben", "")
    // Login comes after the users are added, so host's profile exists when the store reads it.
    LoginStore.shared.login(RuntimeEnvironment.getApplication(), 1400000001, "host", "sig-host", TestCompletion())
    idleMain()
}

/** The local user creates and enters a room. */
fun createRoom(roomID: String, type: RoomType = RoomType.STANDARD, options: CreateRoomOptions = CreateRoomOptions()) {
    val created = TestCompletion()
    RoomStore.shared().createAndJoinRoom(roomID, type, options, created)
    idleMain()
    // The failure text becomes the assertion message.
    assertTrue(created.desc, created.succeeded)
}
