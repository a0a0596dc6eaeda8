package examples

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import com.tencent.cloud.tuikit.engine.call.CallServer
import com.tencent.cloud.tuikit.engine.room.RoomServer
import com.tencent.cloud.tuikit.engine.room.TUIRoomEngine
import com.tencent.imsdk.v2.IMServer
import io.trtc.tuikit.atomicxcore.api.live.SeatInfo
import io.trtc.tuikit.atomicxcore.impl.view.call.CallParticipantView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/**
 * The library example's start (README "Start"): runs [LibraryExampleActivity] under Robolectric.
 * Its name is not a test class name, so only `-Dtest=LibraryExample` runs it.
 */
@RunWith(RobolectricTestRunner::class)
class LibraryExample {
    @Test
    fun run() = runLibraryExample(::println)
}

/**
 * Does the environment's part: fresh stand-in services with the users host and bob, the activity
 * started as host calling bob, bob accepting through CallServer, the screen left. Prints (to out)
 * what the activity logs and what its two views show after each step.
 */
fun runLibraryExample(out: (String) -> Unit) {
    // Counts the log lines already printed, so each settle prints only those logged since the last
    // settle.
    var printed = 0
    fun settle() {
        // Runs what the main looper has posted within 50 ms, so the stores' answers are logged
        // before printing.
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS)
        val logs = ShadowLog.getLogsForTag(LibraryExampleActivity.TAG)
        logs.drop(printed).forEach { out("  ${it.msg}") }
        printed = logs.size
    }
    // getInstance gives the same servers each time, so users, lives and calls from an earlier run
    // would carry over without these resets.
    IMServer.getInstance().reset()
    RoomServer.getInstance().reset()
    CallServer.getInstance().reset()
    IMServer.getInstance().addUser("host", "Host")
    IMServer.getInstance().addUser("bob", "Bob")
    out("> start LibraryExampleActivity as host, calling bob")
    val intent = Intent(RuntimeEnvironment.getApplication(), LibraryExampleActivity::class.java)
        .putExtra("userID", "host").putExtra("userSig", "sig-host").putExtra("peerID", "bob")
    val screen = Robolectric.buildActivity(LibraryExampleActivity::class.java, intent).setup()
    settle()
    val activity = screen.get()
    out("LiveCoreView shows: ${seats(activity.liveView)}")
    out("CallCoreView shows: ${tiles(activity.callView)}")
    out("> bob accepts (CallServer.accept)")
    CallServer.getInstance().accept("bob")
    settle()
    out("CallCoreView shows: ${tiles(activity.callView)}")
    out("> leave the screen")
    // Destroying the activity runs its onDestroy, which hangs up, ends the live and closes the
    // camera; the settle after it prints what that logs.
    screen.pause().stop().destroy()
    settle()
}

/** The live view's video layer: each seat's view, the local camera's or a remote stream's. */
fun seats(view: ViewGroup): List<String> = children(view.getChildAt(1) as ViewGroup).filter { it.isShown }.map {
    // A seat view's tag is its SeatInfo; a view without one prints null for the index and userID.
    val seat = it.tag as? SeatInfo
    // Being the engine's own local video view tells the local camera apart from a remote stream.
    val source = if (it === TUIRoomEngine.sharedInstance().localVideoView) "local camera" else "remote video"
    "seat ${seat?.index} ${seat?.userInfo?.userID}: $source"
}

/** The call view's shown participant tiles with their size. */
fun tiles(view: View): List<String> = when (view) {
    is CallParticipantView -> if (view.isShown) listOf("${view.participantId} ${view.width}x${view.height}") else emptyList()
    is ViewGroup -> children(view).flatMap(::tiles)
    else -> emptyList()
}

private fun children(group: ViewGroup) = (0 until group.childCount).map(group::getChildAt)
