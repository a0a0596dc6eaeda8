/*
 * Runs the library's shared stores as one chain of steps. onCreate builds the two views, starts
 * logging several store state flows, registers a call listener and sends the login. A coroutine
 * waits for the login status to reach LOGINED and then opens the camera. The camera's success
 * creates the live, and the live's success calls the peer. Each step's handler logs ok or failure
 * and continues only on success. All coroutines share one MainScope, which onDestroy cancels after
 * hanging up, ending the live and closing the camera.
 */
package examples

import android.app.Activity
import android.os.Bundle
import android.util.Log
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.widget.LinearLayout
import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import io.trtc.tuikit.atomicxcore.api.call.CallListener
import io.trtc.tuikit.atomicxcore.api.call.CallMediaType
import io.trtc.tuikit.atomicxcore.api.call.CallStore
import io.trtc.tuikit.atomicxcore.api.device.DeviceStore
import io.trtc.tuikit.atomicxcore.api.live.LiveInfo
import io.trtc.tuikit.atomicxcore.api.live.LiveInfoCompletionHandler
import io.trtc.tuikit.atomicxcore.api.live.LiveListStore
import io.trtc.tuikit.atomicxcore.api.login.LoginStatus
import io.trtc.tuikit.atomicxcore.api.login.LoginStore
import io.trtc.tuikit.atomicxcore.api.view.CallCoreView
import io.trtc.tuikit.atomicxcore.api.view.CoreViewType
import io.trtc.tuikit.atomicxcore.api.view.LiveCoreView
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/**
 * An app's screen using the library directly (README "Start"): logs in as the intent's userID,
 * opens the camera, starts a live shown in a LiveCoreView (top half), then calls the intent's
 * peerID, shown in a CallCoreView (bottom half). Logs what the stores report under [TAG].
 * Leaving the screen hangs up, ends the live and closes the camera.
 */
class LibraryExampleActivity : Activity() {
    /**
     * Holds every state collector and the login wait; cancelling it in onDestroy stops all of them
     * together.
     */
    private val scope = MainScope()
    /**
     * Lazy, so the intent is read on first use in onCreate rather than while the activity is
     * constructed; a missing extra throws there.
     */
    private val userID by lazy { intent.getStringExtra("userID")!! }
    /**
     * For example, userID "host" gives "live_host". The view gets the same ID that the live is
     * later created with.
     */
    private val liveID by lazy { "live_$userID" }
    /**
     * Public so the runner can read what the views show after onCreate; reading either one earlier
     * throws.
     */
    lateinit var liveView: LiveCoreView
    lateinit var callView: CallCoreView

    /**
     * Overrides only onCallStarted. It is added in onCreate and removed in onDestroy, so it never
     * outlives the screen.
     */
    private val callListener = object : CallListener() {
        override fun onCallStarted(callId: String, mediaType: CallMediaType) = log("call started: '$callId' $mediaType")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The live ID is set on the view here, before any live exists.
        liveView = LiveCoreView(this, null, 0, CoreViewType.PUSH_VIEW).apply { setLiveID(liveID) }
        callView = CallCoreView(this)
        // Both children have height 0 and weight 1, so they split the vertical layout evenly: the
        // live on top, the call below.
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            addView(liveView, LinearLayout.LayoutParams(MATCH_PARENT, 0, 1f))
            addView(callView, LinearLayout.LayoutParams(MATCH_PARENT, 0, 1f))
        })
        // A StateFlow hands its current value to a new collector, so each report logs once at once
        // and again on every change.
        report("login", LoginStore.shared.loginState.loginStatus)
        report("current live", LiveListStore.shared().liveState.currentLive) { "'${it.liveID}' ${it.liveName}" }
        report("active call", CallStore.shared.observerState.activeCall) { "'${it.callId}' ${it.mediaType} to ${it.inviteeIds}" }
        report("call participants", CallStore.shared.observerState.allParticipants) { it.map { p -> "${p.id} ${p.status}" } }
        CallStore.shared.addListener(callListener)
        // Go live once the status says logged in: the live stores log their engine in on that
        // status (they observe it from their first use, above), after login's answer.
        scope.launch {
            // Suspends until the status equals LOGINED and returns at once if it already does. The
            // argument true asks for the front camera.
            LoginStore.shared.loginState.loginStatus.first { it == LoginStatus.LOGINED }
            DeviceStore.shared().openLocalCamera(true, then("open camera", ::startLive))
        }
        // Login's own handler only logs, because going live waits on the status above rather than
        // on this answer.
        LoginStore.shared.login(this, SDK_APP_ID, userID, intent.getStringExtra("userSig")!!, then("login") {})
    }

    /**
     * keepOwnerOnSeat is true, and a failure ends the chain without placing the call.
     */
    private fun startLive() = LiveListStore.shared().createLive(
        LiveInfo(liveID = liveID, liveName = "$userID's live", keepOwnerOnSeat = true),
        object : LiveInfoCompletionHandler {
            override fun onSuccess(liveInfo: LiveInfo) {
                log("live created: ${liveInfo.liveID}, owner ${liveInfo.liveOwner.userID}")
                // Places a video call to the single peer from the intent.
                CallStore.shared.calls(listOf(intent.getStringExtra("peerID")!!), CallMediaType.Video, null, then("call") {})
            }

            override fun onFailure(code: Int, desc: String) = log("create live failed: $code $desc")
        })

    /**
     * The hang-up, live end and camera close are sent before the scope is cancelled. endLive gets
     * no handler, so its outcome is not logged.
     */
    override fun onDestroy() {
        CallStore.shared.removeListener(callListener)
        CallStore.shared.hangup(then("hang up") {})
        LiveListStore.shared().endLive(null)
        DeviceStore.shared().closeLocalCamera()
        scope.cancel()
        super.onDestroy()
    }

    /**
     * show turns each value into log text; by default that is the value itself, and for
     * participants it is "id status" per entry.
     */
    private fun <T> report(name: String, flow: StateFlow<T>, show: (T) -> Any? = { it }) =
        scope.launch { flow.collect { log("$name: ${show(it)}") } }

    /**
     * On success it logs "<step>: ok" and then runs next.
     */
    private fun then(step: String, next: () -> Unit) = object : CompletionHandler {
        override fun onSuccess() {
            log("$step: ok")
            next()
        }

        // On failure next is not called, so every later step is skipped.
        override fun onFailure(code: Int, desc: String) = log("$step failed: $code $desc")
    }

    private fun log(message: String) {
        Log.i(TAG, message)
    }

    companion object {
        /**
         * The runner reads logs under this tag to print what the activity reported.
         */
        const val TAG = "LibraryExample"
        const val SDK_APP_ID = 1400000001
    }
}
