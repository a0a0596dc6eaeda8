/*
 * Drives the live plug-in end to end through a ScriptHost, feeding it JSON lines and reading back
 * what it prints. A line names one of several things: a plug-in call, a RoomServer call that acts
 * for remote users, a component to mount with props or unmount, or a wait. Before each case the
 * device signs in as anchor. After each case every mounted component is unmounted and device focus
 * is cleared, so nothing one test leaves behind reaches the next. Assertions compare the printed
 * callback lines once the echoed input lines are filtered out.
 */
package io.trtc.tuikit.atomicxcore.plugin

import android.view.View
import com.tencent.cloud.tuikit.engine.room.RoomServer
import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine.VideoStreamType.CAMERA_STREAM
import com.tencent.cloud.tuikit.engine.room.TUIRoomEngine
import com.trtc.tuikit.common.foregroundservice.VideoForegroundService
import examples.ScriptHost
import io.dcloud.uts.UTSCallback
import io.trtc.tuikit.atomicxcore.api.device.DeviceFocusOwner
import io.trtc.tuikit.atomicxcore.api.device.DeviceStore
import io.trtc.tuikit.atomicxcore.live.remoteLive
import io.trtc.tuikit.atomicxcore.live.signIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The live plug-in through its exported surface, called as the example host (the runtime) calls it. */
@RunWith(RobolectricTestRunner::class)
class PluginModuleTest {
    /**
     * Holds every line the host prints, including the echoes of input lines, which start with ">
     * ". run clears it at the start of each call.
     */
    private val printed = mutableListOf<String>()
    private val host = ScriptHost { printed.add(it) }

    @Before
    fun setUp() {
        signIn("anchor")
    }

    @After
    fun tearDown() {
        // The keys are copied to a list first, so the loop walks a snapshot rather than the map
        // itself while unmount lines run.
        host.components.keys.toList().forEach { host.run("""{"component":"$it","unmount":true}""") }
        DeviceStore.shared().setFocus(DeviceFocusOwner.NONE)
    }

    /** Runs script lines; gives what they printed besides the lines themselves. */
    private fun run(vararg lines: String): List<String> {
        printed.clear()
        lines.forEach(host::run)
        // Dropping the echoes leaves only callback and service output, so an empty result means
        // nothing fired.
        return printed.filterNot { it.startsWith("> ") }
    }

    private fun createLive(liveID: String) =
        run("""{"call":"createLiveByJs","args":[{"liveInfo":{"liveID":"$liveID"}}]}""")

    /**
     * Each remote user is added to RoomServer with the same ID and name and an empty third
     * argument, then joins live-1. The outputs of both lines are concatenated across all users.
     */
    private fun remoteJoins(vararg users: String) = users.flatMap {
        run("""{"server":"RoomServer","call":"addUser","args":["$it","$it",""]}""",
            """{"server":"RoomServer","call":"joinLive","args":["live-1","$it"]}""")
    }

    /**
     * Builds an add or remove call for an audience listener on live-1. The callback argument names
     * the host callback that receives the event.
     */
    private fun audience(call: String, event: String, callback: String) =
        """{"call":"${call}AudienceListenerByJs","args":["live-1","$event",{"callback":"$callback"}]}"""

    /**
     * Builds the key of the audienceCount state in LiveAudienceStore. When listenerID is null, the
     * listenerID field is left out entirely.
     */
    private fun countKey(listenerID: String?, roomID: String = "live-1") =
        """{"type":"state","store":"LiveAudienceStore","name":"audienceCount","roomID":"$roomID"""" +
            (if (listenerID == null) "}" else ""","listenerID":"$listenerID"}""")

    /**
     * Gives the expected output of a count callback. For example, count("x", 1) gives
     * x({"audienceCount":1}).
     */
    private fun count(name: String, n: Int) = """$name({"audienceCount":$n})"""

    @Test
    fun loginThenCreateLiveIsSeenThroughLiveStoreChanged() {
        // Logging out first makes loggedOut() and loggedIn() the first two lines, even though
        // setUp has already signed in. The onByJs line routes liveStoreChanged events to the
        // callback named liveStore.
        val seen = run(
            """{"call":"logoutByJs","args":[{"success":"loggedOut"}]}""",
            """{"call":"loginByJs","args":[{"sdkAppID":1400000001,"userID":"anchor","userSig":"sig-anchor","success":"loggedIn","fail":"failed"}]}""",
            """{"call":"onByJs","args":["liveStoreChanged","liveStore",null]}""",
            """{"call":"createLiveByJs","args":[{"liveInfo":{"liveID":"live-1","liveName":"Morning show"},"success":"created","fail":"failed"}]}""",
        )
        assertEquals(listOf("loggedOut()", "loggedIn()"), seen.take(2))
        assertTrue(seen.any { it.startsWith("""created({"liveID":"live-1","liveName":"Morning show"""") })
        assertTrue(seen.last { it.startsWith("liveStore(") }.startsWith("""liveStore(currentLive, {"liveID":"live-1","liveName":"Morning show""""))
        // Creating a live is expected to start the video foreground service, and ending it to stop
        // that service. The host prints both as lines.
        assertTrue("service started: ${VideoForegroundService::class.java.name} ('', '')" in seen)

        val ended = run("""{"call":"endLiveByJs","args":[{"success":"ended"}]}""")
        assertTrue(ended.any { it.startsWith("ended(") })
        assertTrue("service stopped: ${VideoForegroundService::class.java.name}" in ended)
    }

    @Test
    fun audienceListenersHearEachEventOnceUntilRemoved() {
        createLive("live-1")
        // Callback a is added twice for onAudienceJoined, yet the next assertion shows it is
        // called only once per event.
        run(audience("add", "onAudienceJoined", "a"), audience("add", "onAudienceJoined", "a"),
            audience("add", "onAudienceJoined", "b"), audience("add", "onAudienceLeft", "left"))
        // Turns a printed line such as a({..."userID":"anna"...}) into a:anna, keeping the
        // callback name and the user.
        val who = Regex("""(\w+)\(.*"userID":"(\w+)".*""")
        fun heard(lines: List<String>) = lines.map { who.replace(it, "$1:$2") }

        assertEquals(listOf("a:anna", "b:anna"), heard(remoteJoins("anna")))
        run(audience("remove", "onAudienceJoined", "a"))
        assertEquals(listOf("b:bob"), heard(remoteJoins("bob")))
        run(audience("remove", "onAudienceJoined", "b"))
        // Once both callbacks are removed, the join prints nothing at all.
        assertEquals(emptyList<String>(), remoteJoins("carl"))
        // The other event name still has its listener.
        assertEquals(listOf("left:anna"),
            heard(run("""{"server":"RoomServer","call":"leaveLive","args":["live-1","anna"]}""")))
        run(audience("remove", "onAudienceLeft", "left"))
    }

    @Test
    fun callsWithoutTheLiveFailThroughFail() {
        // An empty liveID makes creation fail with -2100. takeSeatByJs without an entered live
        // fails with -2105. In both cases the fail callback receives the code and the message.
        assertEquals(listOf("failed(-2100, roomId is empty)"),
            run("""{"call":"createLiveByJs","args":[{"liveInfo":{"liveID":""},"success":"created","fail":"failed"}]}"""))
        assertEquals(listOf("failed(-2105, not in the live)"),
            run("""{"call":"takeSeatByJs","args":[{"liveID":"","seatIndex":1,"success":"took","fail":"failed"}]}"""))
    }

    @Test
    fun callApiWithAnUnknownNameAnswersAnError() {
        // An unknown api name does not throw. Instead the answer callback gets an object with code
        // -1, a message and null data.
        assertEquals(listOf("""answer({"api":"noSuchApi","code":-1,"message":"Unknown api: noSuchApi","data":null})"""),
            run("""{"call":"callAPIByJs","args":[{"api":"noSuchApi","params":{}},"answer"]}"""))
    }

    @Test
    fun svgaPlayerTellsThePageWhenAPlayFinishes() {
        // Starting a play makes the component print onFinished() once, with no other output.
        assertEquals(listOf("SvgaPlayerComponent onFinished()"),
            run("""{"component":"SvgaPlayerComponent","call":"startPlay","args":["https://example.com/a.svga"]}"""))
    }

    @Test
    fun liveCoreViewComponentShowsTheLiveItNames() {
        // anna hosts live-anna with her camera on before this device mounts the view and joins.
        // The wait line gives the play 50 ms to start.
        remoteLive("anna", "live-anna")
        RoomServer.getInstance().setCameraOpened("live-anna", "anna", true)
        run("""{"component":"LiveCoreViewComponent","props":{"liveID":"live-anna"}}""",
            """{"call":"joinLiveByJs","args":[{"liveID":"live-anna"}]}""", """{"wait":50}""")
        val engine = TUIRoomEngine.sharedInstance()
        assertTrue(engine.isPlayingRemoteVideo("anna", CAMERA_STREAM))
        val view = host.components.getValue("LiveCoreViewComponent").`$el`
        // Walks up from anna's remote video view through its parents. That view must sit inside
        // the component's $el.
        assertTrue(generateSequence<Any>(engine.getRemoteVideoView("anna", CAMERA_STREAM)) { (it as? View)?.parent }.any { it === view })
    }

    @Test
    fun callbacksOfOneKeyShareOneBridgeListenerAndRoomsStayApart() {
        createLive("live-1")
        // x and y use the same key apart from listenerID. The third key watches live-2, where
        // nobody joins, so elsewhere never prints.
        run("""{"call":"addListenerByJs","args":[${countKey("x")},"x"]}""",
            """{"call":"addListenerByJs","args":[${countKey("y")},"y"]}""",
            """{"call":"addListenerByJs","args":[${countKey(null, "live-2")},"elsewhere"]}""")

        // One join makes each callback of the key print once, so both see a count of 1.
        assertEquals(listOf(count("x", 1), count("y", 1)), remoteJoins("anna"))
        run("""{"call":"removeListenerByJs","args":[${countKey("x")}]}""")
        // After x is removed only y remains, and bob's join raises the count to 2.
        assertEquals(listOf(count("y", 2)), remoteJoins("bob"))
        run("""{"call":"removeListenerByJs","args":[${countKey("y")}]}""")
        // With every callback of the key removed, carl's join prints nothing. The count still
        // rises to 3, as z's 4 later shows.
        assertEquals(emptyList<String>(), remoteJoins("carl"))

        // Added again, the key has one bridge listener again.
        run("""{"call":"addListenerByJs","args":[${countKey("z")},"z"]}""")
        assertEquals(listOf(count("z", 4)), remoteJoins("dave"))
        run("""{"call":"removeListenerByJs","args":[${countKey("z")}]}""",
            """{"call":"removeListenerByJs","args":[${countKey(null, "live-2")}]}""")
    }

    @Test
    fun aThrowingCallbackIsDropped() {
        var badCalls = 0
        // Registers a callback that counts its calls and always throws.
        host.callbacks["bad"] = UTSCallback { badCalls++; throw IllegalStateException("page closed") }
        createLive("live-1")
        run("""{"call":"addListenerByJs","args":[${countKey("good")},"good"]}""",
            """{"call":"addListenerByJs","args":[${countKey("bad")},"bad"]}""")
        // The throw is caught, so good still hears anna's join. bob's join reaches only good, so
        // bad was called once and then dropped.
        assertEquals(listOf(count("good", 1)), remoteJoins("anna"))
        assertEquals(listOf(count("good", 2)), remoteJoins("bob"))
        assertEquals(1, badCalls)
        run("""{"call":"removeListenerByJs","args":[${countKey("good")}]}""")

        // A key whose only callback was dropped registers anew with the bridge, once.
        run("""{"call":"addListenerByJs","args":[${countKey("bad")},"bad"]}""")
        // Adding bad again calls it straight away, which raises badCalls to 2 without any join.
        assertEquals(2, badCalls)
        run("""{"call":"addListenerByJs","args":[${countKey("good")},"good"]}""")
        // good, added after that, hears carl's join with a count of 3, so the dropped bad does not
        // block the key.
        assertEquals(listOf(count("good", 3)), remoteJoins("carl"))
        run("""{"call":"removeListenerByJs","args":[${countKey("good")}]}""")
    }
}
