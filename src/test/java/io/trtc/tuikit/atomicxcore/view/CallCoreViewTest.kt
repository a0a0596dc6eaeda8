/*
 * Checks CallCoreView inside a real Activity under Robolectric. CallStore places calls from alice,
 * and CallServer plays the other side. Tests find tiles by walking the view tree for shown
 * CallParticipantView instances and read their layers by child index, so changing the tile's layer
 * order breaks these helpers. Time only moves when the tests move it. settle runs the main looper,
 * while the image loader and the duration timer run on their own named loopers, which tests run
 * directly. Teardown empties the activity, hangs up and resets device state so the shared stores
 * start clean.
 */
package io.trtc.tuikit.atomicxcore.view

import android.app.Activity
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.tencent.cloud.tuikit.engine.call.CallServer
import com.tencent.cloud.tuikit.engine.call.TUICallEngine
import com.tencent.cloud.tuikit.engine.common.TUICommonDefine
import com.tencent.cloud.tuikit.engine.common.TUIVideoView
import com.tencent.imsdk.v2.IMServer
import io.trtc.tuikit.atomicxcore.R
import io.trtc.tuikit.atomicxcore.TestCompletion
import io.trtc.tuikit.atomicxcore.api.call.CallMediaType
import io.trtc.tuikit.atomicxcore.api.call.CallStore
import io.trtc.tuikit.atomicxcore.api.device.DeviceFocusOwner
import io.trtc.tuikit.atomicxcore.api.device.DeviceStore
import io.trtc.tuikit.atomicxcore.api.device.NetworkQuality
import io.trtc.tuikit.atomicxcore.api.login.LoginStore
import io.trtc.tuikit.atomicxcore.api.view.CallCoreView
import io.trtc.tuikit.atomicxcore.api.view.CallLayoutTemplate
import io.trtc.tuikit.atomicxcore.api.view.VolumeLevel
import io.trtc.tuikit.atomicxcore.idleMain
import io.trtc.tuikit.atomicxcore.impl.view.call.CallParticipantView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.awt.image.BufferedImage
import java.time.Duration
import javax.imageio.ImageIO

@RunWith(RobolectricTestRunner::class)
class CallCoreViewTest {
    /**
     * Holds the PNG files that png writes; they are deleted after each test.
     */
    @get:Rule
    val folder = TemporaryFolder()

    private val store = CallStore.shared
    private val server = CallServer.getInstance()
    private lateinit var activity: Activity

    @Before
    fun setUp() {
        IMServer.getInstance().reset()
        server.reset()
        IMServer.getInstance().addUser("alice", "Alice")
        IMServer.getInstance().addUser("bob", "Bob")
        IMServer.getInstance().addUser("carol", "Carol")
        IMServer.getInstance().addUser("dave", "Dave")
        // All four users exist on IMServer, so tiles can show profile names. alice is the local
        // user.
        LoginStore.shared.login(RuntimeEnvironment.getApplication(), 1400000001, "alice", "sig", TestCompletion())
        idleMain()
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    }

    @After
    fun tearDown() {
        // Replacing the content removes the call view from the activity before the call is hung
        // up.
        activity.setContentView(View(activity))
        store.hangup(null)
        idleMain()
        DeviceStore.shared().reset()
        DeviceStore.shared().setFocus(DeviceFocusOwner.NONE)
    }

    private fun call(vararg ids: String, mediaType: CallMediaType) {
        store.calls(ids.toList(), mediaType, null, TestCompletion())
        idleMain()
    }

    /** Runs what is due on the main looper within the next ms (layout passes, the call's updates). */
    private fun settle(ms: Long = 50) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    private fun show(view: CallCoreView): CallCoreView {
        activity.setContentView(view)
        settle()
        return view
    }

    /** Lets the tiles' image loader finish and sets what it loaded. */
    private fun imagesLoaded() {
        // Finds the loader's looper by its thread name. If no such thread exists, nothing is run.
        ShadowLooper.getAllLoopers().filter { it.thread.name == "call-image-loader" }.forEach { shadowOf(it).idle() }
        settle()
    }

    /**
     * The walk is depth-first, so tiles come back in tree order. A hidden tile is skipped, along
     * with anything inside it.
     */
    private fun tiles(view: View): List<CallParticipantView> = when (view) {
        is CallParticipantView -> if (view.isShown) listOf(view) else emptyList()
        is ViewGroup -> (0 until view.childCount).flatMap { tiles(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** A tile's layers, bottom to top: background, video, avatar, waiting image, name, volume, network. */
    private fun layer(tile: CallParticipantView, index: Int) = (tile.getChildAt(0) as ViewGroup).getChildAt(index)
    /**
     * These indexes follow the layer order documented above.
     */
    private fun video(tile: CallParticipantView) = layer(tile, 1) as TUIVideoView
    private fun avatar(tile: CallParticipantView) = layer(tile, 2) as ImageView
    private fun waiting(tile: CallParticipantView) = layer(tile, 3) as ImageView
    private fun volumeIcon(tile: CallParticipantView) = layer(tile, 5) as ImageView

    /**
     * Each PNG has a different width, so a shown image's width tells which file was loaded.
     */
    private fun imageWidth(image: ImageView) = (image.drawable as BitmapDrawable).bitmap.width

    private fun png(width: Int): String {
        val file = folder.newFile()
        // Writes an RGB image 4 pixels high at the given width.
        ImageIO.write(BufferedImage(width, 4, BufferedImage.TYPE_INT_RGB), "png", file)
        return file.path
    }

    @Test
    fun aOneToOneCallShowsThePeerLargeOnceAcceptedAndATapSwaps() {
        call("bob", mediaType = CallMediaType.Video)
        val view = show(CallCoreView(activity))
        // While waiting on a video call, the own video fills the view.
        val own = tiles(view).single()
        assertEquals("alice", own.participantId)
        assertEquals(view.width, own.width)
        assertSame(TUICallEngine.createInstance(activity).localView, video(own))

        server.accept("bob")
        settle()
        // Once bob accepts, the larger tile is his, at full width, showing his remote view.
        // alice's tile is under half the width.
        val (large, small) = tiles(view).sortedByDescending { it.width }
        assertEquals("bob", large.participantId)
        assertEquals(view.width, large.width)
        assertEquals("alice", small.participantId)
        assertTrue(small.width < view.width / 2)
        assertSame(TUICallEngine.createInstance(activity).getRemoteView("bob"), video(large))

        // Tapping the small tile swaps the two, making alice's the larger one.
        small.performClick()
        settle()
        assertEquals(listOf("alice", "bob"), tiles(view).sortedByDescending { it.width }.map { it.participantId })
    }

    @Test
    fun aGroupCallsGridHasATilePerParticipantAndEnlargesATappedOne() {
        call("bob", "carol", mediaType = CallMediaType.Audio)
        val view = show(CallCoreView(activity))
        // Float takes one invitee only: the grid stays.
        view.setLayoutTemplate(CallLayoutTemplate.Float)
        settle()
        val shown = tiles(view)
        assertEquals(listOf("alice", "bob", "carol"), shown.map { it.participantId })
        // This is the width of the grid, and each of the three tiles measures half of it. For a
        // grid 1080 wide, that is 540.
        val width = (shown[0].parent as View).width
        assertTrue(shown.all { it.measuredWidth == width / 2 })

        val bob = shown[1]
        // Tapping bob makes his tile full width while carol's stays at half. Tapping again brings
        // him back to half.
        bob.performClick()
        settle()
        assertEquals(width, bob.measuredWidth)
        assertEquals(width / 2, shown[2].measuredWidth)
        // The enlarged tile shows the name from the user's profile.
        assertTrue(bob.textUserName.isShown)
        assertEquals("Bob", bob.textUserName.text.toString())

        bob.performClick()
        settle()
        assertEquals(width / 2, bob.measuredWidth)
        assertFalse(bob.textUserName.isShown)

        // The grid follows the call: one who rejects leaves it, one invited later joins it.
        server.reject("carol")
        // carol's rejection and dave's invite both take effect in one settle, and dave takes the
        // third place.
        store.invite(listOf("dave"), null, TestCompletion())
        settle()
        assertEquals(listOf("alice", "bob", "dave"), tiles(view).map { it.participantId })
        // An enlarged tile stays enlarged when one before it leaves.
        val dave = tiles(view)[2]
        dave.performClick()
        settle()
        server.reject("bob")
        settle()
        assertEquals(listOf("alice", "dave"), tiles(view).map { it.participantId })
        assertEquals(width, dave.measuredWidth)
    }

    @Test
    fun pipShowsOneTileAndTheCallDurationCounting() {
        call("bob", mediaType = CallMediaType.Audio)
        val view = show(CallCoreView(activity))
        view.setLayoutTemplate(CallLayoutTemplate.Pip)
        settle()
        // While waiting on an audio call, the peer is shown.
        assertEquals(listOf("bob"), tiles(view).map { it.participantId })

        server.accept("bob")
        settle()
        // The timer runs on its own looper. Running it 3 seconds ahead and then settling puts at
        // least 3 into activeCall.duration.
        val timer = shadowOf(ShadowLooper.getAllLoopers().first { it.thread.name == "call-duration-timer" })
        timer.idleFor(Duration.ofSeconds(3))
        settle()
        val duration = store.observerState.activeCall.value.duration
        assertTrue(duration >= 3)
        // The label is the second child of the pip layout's first child. It shows minutes and
        // seconds, so 3 seconds reads 00:03.
        val label = (view.getChildAt(0) as ViewGroup).let { pip -> (pip.getChildAt(0) as ViewGroup).getChildAt(1) as TextView }
        assertTrue(label.isShown)
        assertEquals("00:%02d".format(duration), label.text.toString())
    }

    @Test
    fun aRemoteTileFollowsTheRemoteCameraNotTheLocalOne() {
        // bob accepts before the view exists, so the tiles are built for a call already under way.
        call("bob", "carol", mediaType = CallMediaType.Video)
        server.accept("bob")
        idleMain()
        val view = show(CallCoreView(activity))
        val tiles = tiles(view).associateBy { it.participantId }
        // Opening the local camera shows video on alice's tile only, not on any remote tile.
        DeviceStore.shared().openLocalCamera(true, TestCompletion())
        settle()
        assertTrue(video(tiles.getValue("alice")).isShown)
        assertFalse(video(tiles.getValue("bob")).isShown)

        // The server answers 0 here. After that, bob's video shows on his own tile, while carol,
        // who has not answered, shows none.
        assertEquals(0, server.setCameraOpened("bob", true))
        settle()
        assertTrue(video(tiles.getValue("bob")).isShown)
        assertFalse(video(tiles.getValue("carol")).isShown)

        // Closing the local camera hides alice's video but leaves bob's as it was.
        DeviceStore.shared().closeLocalCamera()
        settle()
        assertFalse(video(tiles.getValue("alice")).isShown)
        assertTrue(video(tiles.getValue("bob")).isShown)
    }

    @Test
    fun tilesShowTheAppsAvatarsWaitingAnimationAndIcons() {
        call("bob", "carol", mediaType = CallMediaType.Audio)
        server.accept("bob")
        idleMain()
        val peak = png(9)
        val view = CallCoreView(activity)
        // The images are set before the view is shown, and carol's avatar path names a file that
        // was never written.
        view.setParticipantAvatars(mapOf("bob" to png(7), "carol" to folder.root.path + "/missing.png"))
        view.setWaitingAnimation(png(5))
        // Only Peak and Low get volume icons, so the width of a shown icon tells which of the two
        // it is.
        view.setVolumeLevelIcons(mapOf(VolumeLevel.Peak to peak, VolumeLevel.Low to png(3)))
        view.setNetworkQualityIcons(mapOf(NetworkQuality.BAD to png(6)))
        show(view)
        imagesLoaded()
        val tiles = tiles(view).associateBy { it.participantId }
        val bob = tiles.getValue("bob")
        val carol = tiles.getValue("carol")
        assertEquals(7, imageWidth(avatar(bob)))
        // An avatar that can't be read shows the placeholder.
        assertEquals(R.drawable.call_image_placeholder, shadowOf(avatar(carol).drawable).createdFromResId)
        // Only a remote participant who has not answered yet shows the waiting animation.
        assertTrue(waiting(carol).isShown)
        assertEquals(5, imageWidth(waiting(carol)))
        assertFalse(waiting(bob).isShown)

        // bob speaks at 80 and reports a BAD network. His tile then shows the 9-wide peak icon and
        // the 6-wide BAD icon, while carol's tile shows no network icon.
        server.speak("bob", 80)
        server.reportNetworkQuality("bob", TUICommonDefine.NetworkQuality.BAD)
        idleMain()
        imagesLoaded()
        assertTrue(volumeIcon(bob).isShown)
        assertEquals(9, imageWidth(volumeIcon(bob)))
        assertTrue(bob.networkQualityImage.isShown)
        assertEquals(6, imageWidth(bob.networkQualityImage))
        assertFalse(carol.networkQualityImage.isShown)

        // 10 or below is silence: the icon goes.
        server.speak("bob", 10)
        settle()
        assertFalse(volumeIcon(bob).isShown)
    }
}
