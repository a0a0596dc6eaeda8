/*
 * Tests RoomParticipantView against an in-process conference server. setUp signs in, creates
 * room-1 with anna and ben joined and loads its participants into a RoomParticipantStore. Each
 * test switches devices through the server and builds views with show(), which lays each view out
 * 400 px wide in a vertical column before giving it a participant and activating it. Tests then
 * check what the engine plays and that the view's first child is the exact TUIVideoView the engine
 * reports for that user and stream.
 */
package io.trtc.tuikit.atomicxcore.view

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.LinearLayout
import com.tencent.cloud.tuikit.engine.common.TUIVideoView
import com.tencent.cloud.tuikit.engine.room.ConferenceServer
import com.tencent.cloud.tuikit.engine.room.RoomServer
import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine.MediaDevice
import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine.VideoStreamType.CAMERA_STREAM
import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine.VideoStreamType.CAMERA_STREAM_LOW
import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine.VideoStreamType.SCREEN_STREAM
import com.tencent.cloud.tuikit.engine.room.TUIRoomEngine
import com.tencent.trtc.TRTCCloudDef
import io.trtc.tuikit.atomicxcore.api.room.RoomParticipant
import io.trtc.tuikit.atomicxcore.api.room.RoomParticipantStore
import io.trtc.tuikit.atomicxcore.api.view.FillMode
import io.trtc.tuikit.atomicxcore.api.view.RoomParticipantView
import io.trtc.tuikit.atomicxcore.api.view.VideoStreamType
import io.trtc.tuikit.atomicxcore.room.ListResult
import io.trtc.tuikit.atomicxcore.room.createRoom
import io.trtc.tuikit.atomicxcore.room.signInToRooms
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class RoomParticipantViewTest {
    private val engine = TUIRoomEngine.sharedInstance()
    private val server = ConferenceServer.getInstance()
    private lateinit var activity: Activity
    private lateinit var store: RoomParticipantStore
    /**
     * Lazy, because the activity only exists once setUp has run.
     */
    private val column by lazy { LinearLayout(activity).apply { orientation = LinearLayout.VERTICAL } }

    @Before
    fun setUp() {
        signInToRooms()
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        activity.setContentView(column)
        createRoom("room-1")
        server.joinRoom("room-1", "anna")
        server.joinRoom("room-1", "ben")
        store = RoomParticipantStore.create("room-1")
        // participant() reads the store's state, so the list must be loaded here before any test
        // can find anna or ben.
        store.getParticipantList("", ListResult())
        settle()
    }

    @After
    fun tearDown() {
        // Removing the column detaches every view, so nothing keeps playing into the next test.
        activity.setContentView(View(activity))
        settle()
    }

    /** Runs what is due on the main looper, layout passes included. */
    private fun settle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))

    /**
     * "host" stands for the local participant; any other ID must match exactly one listed
     * participant, or single throws.
     */
    private fun participant(userID: String): RoomParticipant =
        if (userID == "host") store.getState().localParticipant.value
        else store.getState().participantList.value.single { it.userID == userID }

    private fun switch(userID: String, device: MediaDevice, on: Boolean = true) {
        server.switchDevice("room-1", userID, device, on)
        // Settling lets the store see the device change before participant() reads it.
        settle()
    }

    /** An active view on screen, 400 px wide, showing userID's stream of type. */
    private fun show(userID: String, type: VideoStreamType = VideoStreamType.CAMERA) =
        RoomParticipantView(activity).apply {
            // The view is laid out before init, so its size is known when it picks a stream; the
            // last test shows size decides between high and low.
            column.addView(this, LinearLayout.LayoutParams(400, 100))
            settle()
            init(type, participant(userID))
            // init only sets the stream type and participant; playback starts once the view is
            // activated.
            setActive(true)
            settle()
        }

    private fun video(view: RoomParticipantView) = view.getChildAt(0) as TUIVideoView

    @Test
    fun playsARemoteParticipantsCameraAndScreen() {
        switch("anna", MediaDevice.CAMERA)
        switch("anna", MediaDevice.SCREEN_SHARING)
        val camera = show("anna")
        val screen = show("anna", VideoStreamType.SCREEN)
        assertSame(video(camera), engine.getRemoteVideoView("anna", CAMERA_STREAM))
        assertTrue(engine.isPlayingRemoteVideo("anna", CAMERA_STREAM))
        assertSame(video(screen), engine.getRemoteVideoView("anna", SCREEN_STREAM))
        assertTrue(engine.isPlayingRemoteVideo("anna", SCREEN_STREAM))
        // Leaving the screen stops the stream and frees the view.
        column.removeView(screen)
        // Removing the view from the column is enough to stop its stream and unbind it.
        assertFalse(engine.isPlayingRemoteVideo("anna", SCREEN_STREAM))
        assertNull(engine.getRemoteVideoView("anna", SCREEN_STREAM))
    }

    @Test
    fun theLocalParticipantShowsTheLocalPreview() {
        val view = show("host")
        assertSame(video(view), engine.localVideoView)
        view.setActive(false)
        // Deactivating the local view releases the local preview.
        assertNull(engine.localVideoView)
    }

    @Test
    fun updatingParticipantOrStreamTypeSwitchesWhatPlays() {
        switch("anna", MediaDevice.CAMERA)
        switch("ben", MediaDevice.CAMERA)
        switch("ben", MediaDevice.SCREEN_SHARING)
        val view = show("anna")
        // Switching participant moves the same video view from anna to ben and unbinds anna's
        // stream.
        view.updateParticipant(participant("ben"))
        assertSame(video(view), engine.getRemoteVideoView("ben", CAMERA_STREAM))
        assertTrue(engine.isPlayingRemoteVideo("ben", CAMERA_STREAM))
        assertFalse(engine.isPlayingRemoteVideo("anna", CAMERA_STREAM))
        assertNull(engine.getRemoteVideoView("anna", CAMERA_STREAM))
        view.updateStreamType(VideoStreamType.SCREEN)
        assertSame(video(view), engine.getRemoteVideoView("ben", SCREEN_STREAM))
        assertTrue(engine.isPlayingRemoteVideo("ben", SCREEN_STREAM))
        assertFalse(engine.isPlayingRemoteVideo("ben", CAMERA_STREAM))
        // The same participant with the screen share off: the stream stops.
        switch("ben", MediaDevice.SCREEN_SHARING, false)
        // An update for the same participant with screen sharing now off is enough to stop the
        // screen stream.
        view.updateParticipant(participant("ben"))
        assertFalse(engine.isPlayingRemoteVideo("ben", SCREEN_STREAM))
    }

    @Test
    fun fillModeReachesTheEngine() {
        switch("anna", MediaDevice.CAMERA)
        val remote = show("anna")
        remote.setFillMode(FillMode.FIT)
        val trtc = engine.trtcCloud
        // One FIT call sets the render mode for both the big and the small remote stream.
        for (stream in listOf(TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG, TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_SMALL)) {
            assertEquals(TRTCCloudDef.TRTC_VIDEO_RENDER_MODE_FIT, trtc.getRemoteRenderParams("anna", stream).fillMode)
        }
        val local = show("host")
        local.setFillMode(FillMode.FIT)
        assertEquals(TRTCCloudDef.TRTC_VIDEO_RENDER_MODE_FIT, trtc.localRenderParams.fillMode)
        local.setFillMode(FillMode.FILL)
        // Fill mode can be changed back on the same view, and each change reaches the engine's
        // local render settings.
        assertEquals(TRTCCloudDef.TRTC_VIDEO_RENDER_MODE_FILL, trtc.localRenderParams.fillMode)
    }

    @Test
    fun smallViewsTakeTheLowStreamWhileFiveHighOnesPlay() {
        // Six extra users, each with the camera on, give six views of equal size.
        val users = (1..6).map { "user$it" }
        users.forEach {
            RoomServer.getInstance().addUser(it, it, "")
            server.joinRoom("room-1", it)
            switch(it, MediaDevice.CAMERA)
        }
        val views = users.map { show(it) }
        assertTrue(users.take(5).all { engine.isPlayingRemoteVideo(it, CAMERA_STREAM) })
        // With five views already playing the high stream, the sixth falls back to the low stream.
        assertTrue(engine.isPlayingRemoteVideo("user6", CAMERA_STREAM_LOW))
        // Resized, user5's view drops to the low stream: four high ones remain, so user6's view
        // goes back to the high stream when it is resized.
        views[4].layoutParams = LinearLayout.LayoutParams(300, 100)
        settle()
        assertTrue(engine.isPlayingRemoteVideo("user5", CAMERA_STREAM_LOW))
        views[5].layoutParams = LinearLayout.LayoutParams(300, 100)
        settle()
        // Once resized, user6's view takes the high stream because only four high ones are left,
        // and it drops the low stream.
        assertTrue(engine.isPlayingRemoteVideo("user6", CAMERA_STREAM))
        assertFalse(engine.isPlayingRemoteVideo("user6", CAMERA_STREAM_LOW))
    }
}
