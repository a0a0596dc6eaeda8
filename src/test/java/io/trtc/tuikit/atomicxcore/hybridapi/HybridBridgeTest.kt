/*
 * Robolectric tests that drive HybridBridge the way a plug-in does. A JSON request string goes in,
 * and one JSON answer comes back carrying api, code, message and, on success, a data string that
 * holds JSON. Each test signs in as host and resets the shared DeviceStore. Every push from the
 * bridge is kept in events as the parsed listener key and payload, so tests can check which
 * listener heard which state. call() drains the main looper and insists on exactly one answer per
 * request.
 */
package io.trtc.tuikit.atomicxcore.hybridapi

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import io.trtc.tuikit.atomicxcore.api.device.DeviceFocusOwner
import io.trtc.tuikit.atomicxcore.api.device.DeviceStatus
import io.trtc.tuikit.atomicxcore.api.device.DeviceStore
import io.trtc.tuikit.atomicxcore.api.live.LiveListStore
import io.trtc.tuikit.atomicxcore.api.login.LoginStatus
import io.trtc.tuikit.atomicxcore.api.login.LoginStore
import io.trtc.tuikit.atomicxcore.hybridapi.bridge.HybridBridge
import io.trtc.tuikit.atomicxcore.idleMain
import io.trtc.tuikit.atomicxcore.live.createLive
import io.trtc.tuikit.atomicxcore.live.remoteLive
import io.trtc.tuikit.atomicxcore.live.signIn
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class HybridBridgeTest {
    /** What the bridge emitted: the listener key and the payload, both parsed. */
    private val events = mutableListOf<Pair<JsonObject, JsonObject>>()
    /**
     * The second argument is the bridge's push callback; each push arrives as two JSON strings, a
     * listener key and a payload.
     */
    private val bridge = HybridBridge(RuntimeEnvironment.getApplication()) { key, payload ->
        events.add(json(key) to json(payload))
    }

    @Before
    fun setUp() {
        // DeviceStore is a shared instance, so its focus and device state are cleared before each
        // test; the listener test expects the microphone to start OFF.
        signIn("host")
        DeviceStore.shared().setFocus(DeviceFocusOwner.NONE)
        DeviceStore.shared().reset()
        idleMain()
    }

    @After
    fun tearDown() {
        // Leaves the shared DeviceStore's focus at NONE for whichever test runs next.
        DeviceStore.shared().setFocus(DeviceFocusOwner.NONE)
    }

    private fun json(text: String): JsonObject = JsonParser.parseString(text).asJsonObject

    /** Calls the bridge as the plug-in does and returns its one answer. */
    private fun call(request: String): JsonObject {
        val answers = mutableListOf<String>()
        bridge.callAPI(request) { answers.add(it) }
        // Drains the main looper so that answers posted there arrive before the count is checked;
        // no answer, or two, fails the test.
        idleMain()
        assertEquals(1, answers.size)
        return json(answers[0])
    }

    private fun JsonObject.code() = get("code").asInt

    /**
     * Matches on the key's name and roomID. A JSON-null roomID counts as null, while an empty
     * string matches only an empty roomID.
     */
    private fun pushed(name: String, roomID: String? = null) =
        events.filter { it.first.get("name").asString == name && it.first.get("roomID").let { r -> if (r.isJsonNull) null else r.asString } == roomID }
            .map { it.second }

    @Test
    fun loginThenLivesCreatedAndJoinedByApiName() {
        // Logs out first, so login starts from a signed-out state whatever setUp left behind.
        assertEquals(0, call("""{"api":"logout"}""").code())
        val login = call("""{"api":"login","params":{"userID":"host","sdkAppID":1400000001,"userSig":"sig-host"}}""")
        assertEquals("login", login.get("api").asString)
        assertEquals(0, login.code())
        assertEquals(LoginStatus.LOGINED, LoginStore.shared.loginState.loginStatus.value)
        // setSelfInfo without a profile is answered with a failure.
        assertEquals(-1, call("""{"api":"setSelfInfo","params":{}}""").code())

        val created = call("""{"api":"createLive","params":{"liveInfo":{"liveID":"live-1","liveName":"Morning show"}}}""")
        assertEquals(0, created.code())
        // data is a string carrying JSON, so it is parsed a second time.
        val live = json(created.get("data").asString)
        assertEquals("live-1", live.get("liveID").asString)
        assertEquals("Morning show", live.get("liveName").asString)
        assertEquals("host", live.getAsJsonObject("liveOwner").get("userID").asString)
        assertEquals(0, call("""{"api":"endLive","params":{"liveID":"live-1"}}""").code())

        // remoteLive sets up a live owned by another user, so joinLive enters someone else's live.
        remoteLive("anna", "live-anna", name = "Anna sings")
        val joined = call("""{"api":"joinLive","params":{"liveID":"live-anna"}}""")
        assertEquals("Anna sings", json(joined.get("data").asString).get("liveName").asString)
        assertEquals("live-anna", LiveListStore.shared().liveState.currentLive.value.liveID)
        // The store's failure travels back with its code and text.
        val missing = call("""{"api":"joinLive","params":{"liveID":"no-such-live"}}""")
        // Only a non-zero code and some text are required, not a particular error.
        assertTrue(missing.code() != 0)
        assertTrue(missing.get("message").asString.isNotEmpty())
    }

    @Test
    fun deviceCallOpensTheCamera() {
        val opened = call("""{"api":"openLocalCamera","params":{"isFront":false}}""")
        assertEquals(0, opened.code())
        assertEquals(DeviceStatus.ON, DeviceStore.shared().deviceState.cameraStatus.value)
        assertEquals(false, DeviceStore.shared().deviceState.isFrontCamera.value)
    }

    @Test
    fun listenerGetsTheCurrentStateFirstThenChangesUntilRemoved() {
        val key = """{"type":"state","store":"DeviceStore","name":"microphoneStatus","listenerID":"l1"}"""
        // The current value is pushed during addListener itself; the count is checked with no
        // idleMain in between.
        bridge.addListener(key)
        assertEquals(1, events.size)
        assertEquals("l1", events[0].first.get("listenerID").asString)
        // The payload carries the status as its int value, so it is compared with
        // DeviceStatus.OFF.value.
        assertEquals(DeviceStatus.OFF.value, events[0].second.get("microphoneStatus").asInt)

        call("""{"api":"openLocalMicrophone"}""")
        // The change pushes a new payload, and call() has already drained the looper.
        assertEquals(DeviceStatus.ON.value, events.last().second.get("microphoneStatus").asInt)

        bridge.removeListener(key)
        val before = events.size
        call("""{"api":"closeLocalMicrophone"}""")
        // After removeListener, closing the microphone pushes nothing, so the count stays where it
        // was.
        assertEquals(before, events.size)
    }

    @Test
    fun unknownApiAndBadJsonAnswerMinusOne() {
        val unknown = call("""{"api":"noSuchApi","params":{}}""")
        assertEquals(-1, unknown.code())
        assertEquals("noSuchApi", unknown.get("api").asString)
        assertEquals("Unknown api: noSuchApi", unknown.get("message").asString)

        // A truncated request cannot be parsed, so the answer cannot name its api and says
        // "unknown".
        val bad = call("""{"api":"login",""")
        assertEquals(-1, bad.code())
        assertEquals("unknown", bad.get("api").asString)
        assertEquals("Json parse failed", bad.get("message").asString)
        // A request without an api name is answered the same way.
        assertEquals(-1, call("{}").code())
    }

    @Test
    fun resetDeviceAndResetReachTheirOwnGroups() {
        createLive("live-1")
        call("""{"api":"openLocalMicrophone"}""")
        // resetDevice turns the microphone off but keeps the current live; only reset also clears
        // the live.
        assertEquals(0, call("""{"api":"resetDevice"}""").code())
        assertEquals(DeviceStatus.OFF, DeviceStore.shared().deviceState.microphoneStatus.value)
        assertEquals("live-1", LiveListStore.shared().liveState.currentLive.value.liveID)
        assertEquals(0, call("""{"api":"reset"}""").code())
        assertEquals("", LiveListStore.shared().liveState.currentLive.value.liveID)
    }

    @Test
    fun eventsReachTheListenersOfTheirRoomOnly() {
        bridge.addListener("""{"type":"state","store":"BarrageStore","name":"messageList","roomID":"live-a"}""")
        bridge.addListener("""{"type":"state","store":"BarrageStore","name":"messageList","roomID":"live-b"}""")
        // A store without rooms matches a listener that sends an empty roomID.
        bridge.addListener("""{"type":"state","store":"DeviceStore","name":"captureVolume","roomID":""}""")
        // Adding listeners pushes their current values; clearing afterwards leaves only what the
        // two calls cause.
        idleMain()
        events.clear()

        call("""{"api":"appendLocalTip","params":{"liveID":"live-a","message":{"liveID":"live-a","textContent":"welcome"}}}""")
        call("""{"api":"setCaptureVolume","params":{"volume":40}}""")

        val roomA = pushed("messageList", "live-a")
        assertEquals(1, roomA.size)
        // messageList arrives as a string holding a JSON array, so it is parsed again before the
        // tip's text is read.
        assertEquals("welcome", JsonParser.parseString(roomA[0].get("messageList").asString).asJsonArray[0].asJsonObject.get("textContent").asString)
        // The tip appended to live-a reaches no listener of live-b.
        assertEquals(emptyList<JsonObject>(), pushed("messageList", "live-b"))
        // The volume set through the bridge reaches the listener that sent an empty roomID,
        // exactly once.
        assertEquals(listOf(40), pushed("captureVolume", "").map { it.get("captureVolume").asInt })
    }
}
