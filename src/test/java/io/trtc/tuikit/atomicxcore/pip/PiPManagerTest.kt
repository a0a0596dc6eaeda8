/*
 * Tests for the picture-in-picture plug-in, called through the JavaScript proxy the hybrid runtime
 * uses, with Robolectric shadows standing in for device features, app ops, started intents and the
 * PiP window. setUp clears the module's process-wide state (the implementation, the pending event
 * queue and the timestamps used to suppress repeated requests) and the plug-in's preferences, then
 * registers a host activity that records every PiP request. In "pure" mode, entering starts a
 * separate live activity, and the tests feed it the system callbacks themselves. Otherwise the
 * host enters PiP directly. Outcomes are read back from the started intents, the recorded
 * parameters and the JSON event queue returned by drainEventsByJs.
 */
package io.trtc.tuikit.atomicxcore.pip

import android.app.Activity
import android.app.AppOpsManager
import android.app.PictureInPictureParams
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.os.Build
import android.os.Looper
import android.os.Process
import android.util.Rational
import android.view.ViewGroup
import com.tencent.cloud.tuikit.engine.room.RoomServer
import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine.VideoStreamType.CAMERA_STREAM
import com.tencent.cloud.tuikit.engine.room.TUIRoomEngine
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSBridge
import io.trtc.tuikit.atomicxcore.api.view.LiveCoreView
import io.trtc.tuikit.atomicxcore.live.joinLive
import io.trtc.tuikit.atomicxcore.live.remoteLive
import io.trtc.tuikit.atomicxcore.live.signIn
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.util.ReflectionHelpers
import uts.sdk.modules.zasPipManager.PiPConfigJSONObject
import uts.sdk.modules.zasPipManager.PiPManagerByJsProxy
import uts.sdk.modules.zasPipManager.getPiPManagerByJs
import uts.sdk.modules.zasPipManager.kotlin.LivePiPActivity
import java.time.Duration

/** The runtime's activity; it records the PiP parameters it was asked to enter with. */
class HostActivity : Activity() {
    /**
     * Every set of parameters passed to enterPictureInPictureMode, in call order; tests read the
     * aspect ratios and the count.
     */
    val entered = mutableListOf<PictureInPictureParams>()

    override fun enterPictureInPictureMode(params: PictureInPictureParams): Boolean {
        entered.add(params)
        return super.enterPictureInPictureMode(params)
    }
}

/** The picture-in-picture plug-in as the hybrid runtime calls it: through the proxy behind its handle. */
@RunWith(RobolectricTestRunner::class)
class PiPManagerTest {
    private lateinit var host: HostActivity
    private lateinit var pip: PiPManagerByJsProxy
    /**
     * Set only when a test builds the pure-mode activity, so tearDown can destroy it if it is
     * still alive.
     */
    private var pipPage: ActivityController<LivePiPActivity>? = null

    @Before
    fun setUp() {
        signIn("viewer")
        // The module's state lives for the process; each test starts as a freshly loaded module.
        uts.sdk.modules.zasPipManager.pipManagerImpl = null
        // The module's globals keep their values across tests in the same process, so the
        // implementation, the event queue and the clocks are reset here.
        uts.sdk.modules.zasPipManager.pendingEvents.length = 0
        resetClocks()
        val app = RuntimeEnvironment.getApplication()
        app.getSharedPreferences("zas_pip_store", 0).edit().clear().commit()
        // A device with picture-in-picture.
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE, true)
        // The host must be built and set as the runtime's activity before the proxy is fetched,
        // because the plug-in starts activities and enters PiP through it.
        host = Robolectric.buildActivity(HostActivity::class.java).setup().get()
        UTSAndroid.setAppContext(app)
        UTSAndroid.setUniActivity(host)
        pip = UTSBridge.getJavaScriptClassInstance(getPiPManagerByJs()) as PiPManagerByJsProxy
    }

    @After
    fun tearDown() {
        // Skipped when a test has already destroyed the activity, since destroying it twice would
        // fail.
        pipPage?.let { if (!it.get().isDestroyed) it.destroy() }
        UTSAndroid.setUniActivity(null)
    }

    /**
     * Zeroes the timestamps used to ignore repeated requests within a short window, so each test
     * (or each step inside one) is not suppressed by an earlier call.
     */
    private fun resetClocks() {
        uts.sdk.modules.zasPipManager.lastPiPEnterRequestAt = 0
        uts.sdk.modules.zasPipManager.lastPurePiPLaunchAt = 0
        uts.sdk.modules.zasPipManager.lastPureRestoreEventAt = 0
        uts.sdk.modules.zasPipManager.lastPureCloseEventAt = 0
        uts.sdk.modules.zasPipManager.lastPureStartEventAt = 0
        uts.sdk.modules.zasPipManager.lastPurePiPSessionStartAt = 0
        uts.sdk.modules.zasPipManager.lastMetricsFixedEventAt = 0
    }

    /**
     * Runs the paused main looper forward by the given time, so delayed posts within it are
     * executed.
     */
    private fun settle(ms: Long = 50) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    private fun config(liveID: String? = null, x: Number? = null, y: Number? = null, pure: Boolean? = null) =
        PiPConfigJSONObject().apply {
            this.liveID = liveID
            // An owner is set only together with a live ID, so a config without a live never names
            // an owner.
            liveOwnerId = if (liveID != null) "anna" else null
            aspectRatioX = x
            aspectRatioY = y
            pureMode = pure
        }

    /** The viewer watches anna's live, then the script asks for pure PiP; the activity it launched. */
    private fun enterPureForAnnasLive(): ActivityController<LivePiPActivity> {
        remoteLive("anna", "live-anna")
        RoomServer.getInstance().setCameraOpened("live-anna", "anna", true)
        joinLive("live-anna")
        // A live ID with pure mode left unset is enough to take the pure path; the result is an
        // intent for the PiP activity, not a host PiP request.
        assertTrue(pip.enterPiPByJs(config("live-anna")))
        val started = shadowOf(host).nextStartedActivity
        // The activity is built from the captured intent, so it gets the extras that the plug-in
        // put there.
        val controller = Robolectric.buildActivity(LivePiPActivity::class.java, started).setup()
        pipPage = controller
        // The system reports the PiP window it opened for the activity's request.
        controller.get().onPictureInPictureModeChanged(true)
        settle()
        return controller
    }

    @Test
    fun checksPassUnderTheShadows() {
        assertTrue(pip.checkPiPFeatureSupportedByJs())
        assertTrue(pip.checkPiPPermissionByJs())
        assertTrue(pip.checkPiPSupportedByJs())
        assertTrue(pip.preparePiPByJs(null))
        assertFalse(pip.isPiPActiveByJs())
        // With nothing queued, drain returns an empty string, not an empty JSON array.
        assertEquals("", pip.drainEventsByJs())
    }

    @Test
    fun permissionSettingsOpenForThisPackage() {
        assertTrue(pip.openPiPPermissionSettingsByJs())
        val intent = shadowOf(host).nextStartedActivity
        assertEquals("android.settings.PICTURE_IN_PICTURE_SETTINGS", intent.action)
        assertEquals("package:" + host.packageName, intent.dataString)

        // A device without that page: the app's details page instead.
        val app = RuntimeEnvironment.getApplication()
        // From here on, starting an activity needs a matching resolver. Only the app-details
        // intent is given one, so the plug-in falls back to it.
        shadowOf(app).checkActivities(true)
        val details = Intent("android.settings.APPLICATION_DETAILS_SETTINGS", intent.data)
        shadowOf(app.packageManager).addResolveInfoForIntent(details, ResolveInfo().apply {
            activityInfo = ActivityInfo().apply { packageName = "com.android.settings"; name = "AppDetails" }
        })
        assertTrue(pip.openPiPPermissionSettingsByJs())
        assertEquals(details.action, shadowOf(host).nextStartedActivity.action)
    }

    @Test
    fun pureModeOpensTheLiveInItsOwnPiPActivity() {
        val controller = enterPureForAnnasLive()
        val activity = controller.get()
        assertEquals("live-anna", activity.intent.getStringExtra(LivePiPActivity.EXTRA_LIVE_ID))
        assertTrue(activity.isInPictureInPictureMode)
        // The live view is the first child of the activity's root layout.
        val root = activity.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as ViewGroup
        assertTrue(root.getChildAt(0) is LiveCoreView)
        assertTrue(TUIRoomEngine.sharedInstance().isPlayingRemoteVideo("anna", CAMERA_STREAM))
        assertTrue(pip.isPiPActiveByJs())
        assertEquals("[\"android:pure_pip_start\"]", pip.drainEventsByJs())
    }

    @Test
    fun closingThePiPWindowReachesDrainEvents() {
        val controller = enterPureForAnnasLive()
        controller.get().finish()
        controller.pause().stop().destroy()
        settle()
        assertEquals("[\"android:pure_pip_start\",\"android:pure_pip_close\"]", pip.drainEventsByJs())
        // Draining empties the queue, so a second call returns an empty string.
        assertEquals("", pip.drainEventsByJs())
    }

    @Test
    fun expandingThePiPWindowRestoresTheApp() {
        val controller = enterPureForAnnasLive()
        controller.pause()
        // The user expands the window: the system leaves PiP and resumes the activity.
        ReflectionHelpers.setField(shadowOf(controller.get()), "isInPictureInPictureMode", false)
        controller.get().onPictureInPictureModeChanged(false)
        controller.resume()
        // Advanced by three seconds, so any delayed finish posted after the resume has run before
        // the checks.
        settle(3000)
        assertTrue(controller.get().isFinishing)
        controller.pause().stop().destroy()
        settle()
        assertEquals("[\"android:pure_pip_start\",\"android:pure_pip_restore\"]", pip.drainEventsByJs())
    }

    @Test
    fun exitFinishesThePiPActivity() {
        val activity = enterPureForAnnasLive().get()
        assertTrue(pip.exitPiPByJs())
        settle()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun repeatedEntersWithinTheWindowStartOnce() {
        assertTrue(pip.enterPiPByJs(config("live-anna")))
        // Still in flight: answered as done, nothing started again.
        assertTrue(pip.enterPiPByJs(config("live-anna")))
        assertEquals(LivePiPActivity::class.java.name, shadowOf(host).nextStartedActivity.component!!.className)
        assertNull(shadowOf(host).nextStartedActivity)
        assertEquals("[\"android:pure_pip_start\"]", pip.drainEventsByJs())

        // The clocks are cleared so the non-pure requests are not suppressed by the pure request
        // above.
        resetClocks()
        assertTrue(pip.enterPiPByJs(config(pure = false)))
        // The host is in PiP now: the repeat is answered from that.
        assertTrue(pip.enterPiPByJs(config(pure = false)))
        // The repeat request returns true from the host already being in PiP, so the host is asked
        // to enter only once.
        assertEquals(1, host.entered.size)
    }

    @Test
    fun withoutPureModeOrLiveTheHostEntersWithTheRatioClamped() {
        // The platform only allows ratios between 1:2.39 and 2.39:1. So 1:3 becomes 100/239, 3:1
        // becomes 239/100, 16:9 passes unchanged, and a null config gets 9:16. A live ID with pure
        // mode set to false still goes to the host.
        val asked = listOf(config(x = 1, y = 3), config("live-anna", 3, 1, pure = false), config(x = 16, y = 9), null)
        for (config in asked) {
            resetClocks()
            assertTrue(pip.enterPiPByJs(config))
        }
        assertEquals(
            listOf(Rational(100, 239), Rational(239, 100), Rational(16, 9), Rational(9, 16)),
            host.entered.map { it.aspectRatio }
        )
        // None of these requests starts the pure-mode activity.
        assertNull(shadowOf(host).nextStartedActivity)
        assertTrue(pip.isPiPActiveByJs())
    }

    @Test
    fun withoutTheFeatureOrThePermissionOrBelowApi26PiPIsUnsupported() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE, false)
        assertFalse(pip.checkPiPFeatureSupportedByJs())
        assertFalse(pip.enterPiPByJs(config("live-anna")))
        // With the feature flag off, entering fails and queues an "unsupported" event.
        assertEquals("[\"android:unsupported\"]", pip.drainEventsByJs())
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE, true)

        val appOps = app.getSystemService(AppOpsManager::class.java)
        // A denied app op makes the permission check, and with it the overall support check, fail.
        // Returning it to the default mode makes support pass again.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_PICTURE_IN_PICTURE, Process.myUid(), app.packageName,
            AppOpsManager.MODE_ERRORED)
        assertFalse(pip.checkPiPPermissionByJs())
        assertFalse(pip.checkPiPSupportedByJs())
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_PICTURE_IN_PICTURE, Process.myUid(), app.packageName,
            AppOpsManager.MODE_DEFAULT)
        assertTrue(pip.checkPiPSupportedByJs())

        val sdk = Build.VERSION.SDK_INT
        // PiP needs API 26, so at 25 every call returns false. The real value is restored in
        // finally so other tests see the actual SDK level.
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 25)
        try {
            assertFalse(pip.checkPiPFeatureSupportedByJs())
            assertFalse(pip.checkPiPPermissionByJs())
            assertFalse(pip.openPiPPermissionSettingsByJs())
            assertFalse(pip.enterPiPByJs(config("live-anna")))
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", sdk)
        }
        assertNull(shadowOf(host).nextStartedActivity)
        // Below API 26 entering fails without queueing any event, unlike the feature-off case
        // above.
        assertEquals("", pip.drainEventsByJs())
    }
}
