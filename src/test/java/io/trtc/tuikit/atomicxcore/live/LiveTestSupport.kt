package io.trtc.tuikit.atomicxcore.live

import com.tencent.cloud.tuikit.engine.extension.TUILiveListManager
import com.tencent.cloud.tuikit.engine.room.LiveConnectionServer
import com.tencent.cloud.tuikit.engine.room.RoomServer
import com.tencent.imsdk.v2.IMServer
import io.trtc.tuikit.atomicxcore.TestCompletion
import io.trtc.tuikit.atomicxcore.api.live.LiveInfo
import io.trtc.tuikit.atomicxcore.api.live.LiveInfoCompletionHandler
import io.trtc.tuikit.atomicxcore.api.live.LiveListStore
import io.trtc.tuikit.atomicxcore.api.login.LoginStore
import io.trtc.tuikit.atomicxcore.idleMain
import org.robolectric.RuntimeEnvironment

/** Records what a store reports through its LiveInfoCompletionHandler. */
class LiveInfoResult : LiveInfoCompletionHandler {
    var liveInfo: LiveInfo? = null
    var code: Int? = null

    override fun onSuccess(liveInfo: LiveInfo) {
        this.liveInfo = liveInfo
    }

    override fun onFailure(code: Int, desc: String) {
        this.code = code
    }
}

/**
 * Fresh services, then the app logs in as userID; the live stores log the room engine in with the
 * same credentials. Leaves any live the previous test was in first.
 */
fun signIn(userID: String, userName: String = userID.replaceFirstChar { it.uppercase() }) {
    val liveList = LiveListStore.shared()
    // Leave while the old services still hold the live; after the resets below, nothing would know
    // that live any more.
    if (liveList.liveState.currentLive.value.liveID.isNotEmpty()) {
        liveList.leaveLive(null)
    }
    LoginStore.shared.logout()
    // Let the logout's callbacks run on the main looper before the services they talk to are
    // reset.
    idleMain()
    RoomServer.getInstance().reset()
    LiveConnectionServer.getInstance().reset()
    IMServer.getInstance().reset()
    // The user must exist on the IM service before login, so the login finds a profile with this
    // nickname.
    IMServer.getInstance().addUser(userID, userName)
    LoginStore.shared.login(RuntimeEnvironment.getApplication(), 1400000001, userID, "sig-$userID", TestCompletion())
    idleMain()
}

/** A live started by another user, as the room service holds it. */
fun remoteLive(ownerID: String, liveID: String, name: String = "$ownerID's live", freeSeats: Boolean = true) {
    val server = RoomServer.getInstance()
    // The owner must exist on the room service before it can hold a live that names them.
    server.addUser(ownerID, ownerID.replaceFirstChar { it.uppercase() }, "")
    server.createLive(ownerID, TUILiveListManager.LiveInfo().apply {
        roomId = liveID
        this.name = name
        seatLayoutTemplateId = 600
        keepOwnerOnSeat = true
        // FREE_TO_TAKE lets a viewer take a seat directly; APPLY_TO_TAKE makes them apply first.
        seatMode = if (freeSeats) com.tencent.cloud.tuikit.engine.room.TUIRoomDefine.SeatMode.FREE_TO_TAKE
        else com.tencent.cloud.tuikit.engine.room.TUIRoomDefine.SeatMode.APPLY_TO_TAKE
    })
}

/** The local user starts a live and waits for the answer. */
fun createLive(liveID: String, info: LiveInfo = LiveInfo(liveID = liveID, liveName = "live $liveID")): LiveInfoResult {
    val result = LiveInfoResult()
    LiveListStore.shared().createLive(info, result)
    // The answer arrives on the main looper. If no answer came, both fields of the result are
    // still null.
    idleMain()
    return result
}

/** The local user joins a live and waits for the answer. */
fun joinLive(liveID: String): LiveInfoResult {
    val result = LiveInfoResult()
    LiveListStore.shared().joinLive(liveID, result)
    idleMain()
    return result
}
