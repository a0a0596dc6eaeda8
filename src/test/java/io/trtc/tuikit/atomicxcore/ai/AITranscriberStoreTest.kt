/*
 * Drives AITranscriberStore under Robolectric. Segments are pushed in through the transcriber
 * manager's receiveSegment, and idleMain runs the work posted to the main looper before each
 * check. setUp resets the IM users, adds bob with the display name Bob, logs in as alice and
 * leaves any room. The tests check that segments merge by id, that an update restarts with the new
 * languages, the start and stop error codes, and that messages are cleared when the room is left
 * or the call ends.
 */
package io.trtc.tuikit.atomicxcore.ai

import com.tencent.cloud.tuikit.engine.call.CallServer
import com.tencent.imsdk.v2.IMServer
import com.tencent.liteav.transcriber.AITranscriberManager
import com.tencent.trtc.TRTCCloud
import io.trtc.tuikit.atomicxcore.TestCompletion
import io.trtc.tuikit.atomicxcore.complete
import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import io.trtc.tuikit.atomicxcore.api.ai.AITranscriberStore
import io.trtc.tuikit.atomicxcore.api.ai.SourceLanguage
import io.trtc.tuikit.atomicxcore.api.ai.TranscriberConfig
import io.trtc.tuikit.atomicxcore.api.ai.TranslationLanguage
import io.trtc.tuikit.atomicxcore.api.call.CallMediaType
import io.trtc.tuikit.atomicxcore.api.call.CallStore
import io.trtc.tuikit.atomicxcore.api.login.LoginStore
import io.trtc.tuikit.atomicxcore.idleMain
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AITranscriberStoreTest {
    /**
     * The shared store outlives each test, which is why setUp leaves the room every time;
     * leavingTheRoomClearsTheMessages checks that leaving empties the list.
     */
    private val store = AITranscriberStore.shared
    private val messages = store.transcriberState.realtimeMessageList
    private val trtcCloud = TRTCCloud.sharedInstance(null)
    private val robot = trtcCloud.aiTranscriberManager

    @Before
    fun setUp() {
        IMServer.getInstance().reset()
        IMServer.getInstance().addUser("bob", "Bob")
        LoginStore.shared.login(RuntimeEnvironment.getApplication(), 1400000001, "alice", "sig", TestCompletion())
        trtcCloud.exitRoom()
        idleMain()
    }

    /**
     * The vararg targets become the mutable target list; with no targets it is empty.
     */
    private fun config(source: SourceLanguage, vararg targets: TranslationLanguage) =
        TranscriberConfig(source, targets.toMutableList())

    @Test
    fun segmentsAreKeptBySegmentWithTheSpeakersNameAndAnEmptyTextRemovesThem() {
        assertTrue(complete { store.startRealtimeTranscriber(config(SourceLanguage.CHINESE, TranslationLanguage.ENGLISH), it) }.succeeded)
        // Not final. The next segment has the same id "s1", so it replaces this one instead of
        // adding a second entry, and single() checks that.
        robot.receiveSegment("bob", "s1", "你好", mapOf("en" to "Hello"), false)
        idleMain()
        robot.receiveSegment("bob", "s1", "你好吗", mapOf("en" to "How are you"), true)
        idleMain()
        val message = messages.value.single()
        // The name comes from the IM user added in setUp, not from the id "bob".
        assertEquals("Bob", message.speakerUserName)
        assertEquals("你好吗", message.sourceText)
        // The "en" key of the raw map becomes TranslationLanguage.ENGLISH.
        assertEquals(mapOf(TranslationLanguage.ENGLISH to "How are you"), message.translationTexts)
        assertTrue(message.isCompleted)

        // Empty text for an existing segment id removes that entry.
        robot.receiveSegment("bob", "s1", "", emptyMap(), true)
        idleMain()
        assertTrue(messages.value.isEmpty())
    }

    @Test
    fun updateRestartsWithTheNewLanguagesAndStopEndsTheTranscription() {
        complete { store.startRealtimeTranscriber(config(SourceLanguage.CHINESE, TranslationLanguage.ENGLISH), it) }
        assertTrue(complete { store.updateRealtimeTranscriber(config(SourceLanguage.ENGLISH, TranslationLanguage.JAPANESE), it) }.succeeded)
        robot.receiveSegment("bob", "s1", "Hello", mapOf("en" to "Hello", "ja" to "こんにちは"), true)
        idleMain()
        // The segment carries "en" too, but only the languages of the new config are kept.
        assertEquals(mapOf(TranslationLanguage.JAPANESE to "こんにちは"), messages.value.single().translationTexts)

        assertTrue(complete { store.stopRealtimeTranscriber(it) }.succeeded)
        // Once the transcriber is stopped, receiveSegment returns false: the segment is not
        // delivered.
        assertFalse(robot.receiveSegment("bob", "s2", "Bye", emptyMap(), true))
    }

    @Test
    fun startingTwiceOrStoppingWhenStoppedFails() {
        complete { store.startRealtimeTranscriber(config(SourceLanguage.CHINESE), it) }
        val again = complete { store.startRealtimeTranscriber(config(SourceLanguage.CHINESE), it) }
        // The second start fails through onFailure, and the code is recorded by TestCompletion.
        assertEquals(AITranscriberManager.ERR_ALREADY_STARTED, again.code)
        complete { store.stopRealtimeTranscriber(it) }
        val stopped = complete { store.stopRealtimeTranscriber(it) }
        assertEquals(AITranscriberManager.ERR_NOT_STARTED, stopped.code)
        // An update whose stop step fails is told once.
        val failures = mutableListOf<Int>()
        // A plain handler that collects every onFailure, so the list shows whether the failure was
        // reported once or more.
        store.updateRealtimeTranscriber(config(SourceLanguage.CHINESE), object : CompletionHandler {
            override fun onSuccess() {}
            override fun onFailure(code: Int, desc: String) { failures.add(code) }
        })
        idleMain()
        assertEquals(listOf(AITranscriberManager.ERR_NOT_STARTED), failures)
    }

    @Test
    fun leavingTheRoomClearsTheMessages() {
        complete { store.startRealtimeTranscriber(config(SourceLanguage.CHINESE), it) }
        robot.receiveSegment("bob", "s1", "你好", emptyMap(), false)
        idleMain()
        assertEquals(1, messages.value.size)
        trtcCloud.exitRoom()
        idleMain()
        assertTrue(messages.value.isEmpty())
    }

    @Test
    fun theSubtitlesEndWithTheCall() {
        // A fresh call server, so no call is left over from an earlier test.
        CallServer.getInstance().reset()
        complete { CallStore.shared.calls(listOf("bob"), CallMediaType.Audio, null, it) }
        CallServer.getInstance().accept("bob")
        complete { store.startRealtimeTranscriber(config(SourceLanguage.CHINESE), it) }
        robot.receiveSegment("bob", "s1", "你好", emptyMap(), false)
        idleMain()
        assertEquals(1, messages.value.size)
        // Bob hanging up ends the call, and the transcribed messages go with it.
        CallServer.getInstance().hangup("bob")
        idleMain()
        assertTrue(messages.value.isEmpty())
    }
}
