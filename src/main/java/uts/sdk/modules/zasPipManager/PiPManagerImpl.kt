/*
 * Bridges a cross-platform picture-in-picture API to Android: it checks feature and app-op
 * support, enters PiP either in the host activity or by launching a dedicated pure-mode activity,
 * and leaves PiP by broadcast plus reordering the host to the front. State is shared with
 * module-level timestamps and a pendingEvents queue, which this class, RestoreAction and the
 * receiver fill and drainEvents empties. drainEvents is meant to be polled: on each call it
 * repairs display metrics left stale after PiP, reads a close/restore flag from shared
 * preferences, and returns queued events as a JSON array string or an empty string.
 */
package uts.sdk.modules.zasPipManager

import android.app.AppOpsManager
import android.app.PictureInPictureParams
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.util.DisplayMetrics
import android.util.Rational

import io.dcloud.uts.Date
import io.dcloud.uts.JSON
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.setTimeout
import io.dcloud.uts.compareTo
import io.dcloud.uts.minus
import io.dcloud.uts.numberEquals

import uts.sdk.modules.zasPipManager.kotlin.ZasPiPReceiver

class PiPManagerImpl : PiPManager {

    /**
     * Guards registerReceiver so repeated enterPiP calls register at most one receiver per
     * instance.
     */
    private var receiverRegistered = false
    private var pipReceiver: BroadcastReceiver? = null

    private fun registerReceiver() {
        if (receiverRegistered) return
        val context = UTSAndroid.getAppContext() ?: return

        if (pipReceiver == null) {
            // The receiver is created once and reused; it is handed one Runnable for each of the
            // two actions in the filter below.
            pipReceiver = ZasPiPReceiver(RestoreAction(), CloseAction())
        }

        val filter = IntentFilter().apply {
            addAction(ACTION_PIP_RESTORE)
            addAction(ACTION_PIP_CLOSE)
        }

        // API 33+ takes a flags argument on registerReceiver; older levels use the two-argument
        // overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(pipReceiver!!, filter, 4)
        } else {
            @Suppress("DEPRECATION")
            context.registerReceiver(pipReceiver!!, filter)
        }
        receiverRegistered = true
    }

    override fun checkPiPFeatureSupported(): Boolean {
        // Below API 26 there is no PictureInPictureParams API, so every PiP check reports false.
        if (Build.VERSION.SDK_INT < 26) return false
        val activity = UTSAndroid.getUniActivity() ?: return false
        return activity.packageManager.hasSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE)
    }

    override fun checkPiPPermission(): Boolean {
        if (Build.VERSION.SDK_INT < 26) return false
        val activity = UTSAndroid.getUniActivity() ?: return false
        return try {
            val ops = activity.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
            val opValue = ops.checkOpNoThrow(
                AppOpsManager.OPSTR_PICTURE_IN_PICTURE, android.os.Process.myUid(), activity.packageName
            )
            // MODE_DEFAULT is treated as allowed as well as MODE_ALLOWED; any other mode or any
            // exception gives false.
            opValue == AppOpsManager.MODE_ALLOWED || opValue == AppOpsManager.MODE_DEFAULT
        } catch (e: Exception) {
            false
        }
    }

    override fun openPiPPermissionSettings(): Boolean {
        if (Build.VERSION.SDK_INT < 26) return false
        val activity = UTSAndroid.getUniActivity() ?: return false
        // Tries the PiP settings screen for this package first and falls back to the app-details
        // screen; true means only that startActivity did not throw.
        return try {
            val intent = Intent(ACTION_PICTURE_IN_PICTURE_SETTINGS).apply {
                data = Uri.fromParts("package", activity.packageName, null)
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            activity.startActivity(intent)
            true
        } catch (e: Exception) {
            try {
                val fallback = Intent(ACTION_APPLICATION_DETAILS_SETTINGS).apply {
                    data = Uri.fromParts("package", activity.packageName, null)
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
                activity.startActivity(fallback)
                true
            } catch (_: Exception) { false }
        }
    }

    override fun checkPiPSupported(): Boolean {
        return checkPiPFeatureSupported() && checkPiPPermission()
    }

    override fun isPiPActive(): Boolean {
        if (Build.VERSION.SDK_INT < 24) return false
        val activity = UTSAndroid.getUniActivity()
        // Outside the host activity, PiP may be running in the pure-mode activity, queried by
        // reflection; invoke(null) requires checkIsLivePiP to be static and return a Boolean, and
        // any failure counts as not active.
        if (activity != null && activity.isInPictureInPictureMode) return true
        return try {
            val clazz = Class.forName("uts.sdk.modules.zasPipManager.kotlin.LivePiPActivity")
            val m = clazz.getMethod("checkIsLivePiP")
            m.invoke(null) as Boolean
        } catch (_: Throwable) { false }
    }

    override fun preparePiP(config: PiPConfig?): Boolean {
        // Only reports support; config is ignored and nothing is prepared.
        return checkPiPSupported()
    }

    override fun enterPiP(config: PiPConfig?): Boolean {
        // Registered before any early return so the restore/close receiver is in place even if
        // entering fails.
        registerReceiver()
        val activity = UTSAndroid.getUniActivity() ?: return false
        if (Build.VERSION.SDK_INT < 26) return false

        if (!checkPiPSupported()) {
            pushPendingEvent("android:unsupported")
            return false
        }

        return try {
            val now = Date.now()
            val pureMode = config?.pureMode ?: true
            // Debounce window: pure mode (the default when config is null) waits 2500 ms,
            // otherwise 260 ms. Example: requests at t=1000 and t=2000 in pure mode differ by 1000
            // < 2500, so the second is rejected unless PiP is already active or a pure launch is
            // still in flight, which both return true.
            val debounceMs = if (pureMode) 2500 else 260
            if (now - lastPiPEnterRequestAt < debounceMs) {
                if (isPiPActive()) return true
                if (pureMode &&
                    lastPurePiPLaunchAt > 0 &&
                    now - lastPurePiPLaunchAt < PURE_PIP_ENTER_INFLIGHT_MS
                ) return true
                return false
            }
            // Only requests past the debounce update the timestamp, so rejected calls do not
            // extend the window.
            lastPiPEnterRequestAt = now

            val displayWidth = (config?.aspectRatioX ?: 9).toInt()
            val displayHeight = (config?.aspectRatioY ?: 16).toInt()
            val liveID = (config?.liveID ?: "").trim()
            val liveOwnerId = (config?.liveOwnerId ?: "").trim()

            // Clamps the ratio to the range from 100:239 to 239:100, outside which setAspectRatio
            // throws. Example: 9:16 = 0.5625 stays 9:16; 1:3 = 0.333 < 0.418 becomes 100:239. Zero
            // height gives infinity and clamps to 239:100.
            val arInputRatio = displayWidth.toFloat() / displayHeight.toFloat()
            var arNumerator = displayWidth
            var arDenominator = displayHeight
            if (arInputRatio < (100.0 / 239.0)) {
                arNumerator = 100; arDenominator = 239
            } else if (arInputRatio > (239.0 / 100.0)) {
                arNumerator = 239; arDenominator = 100
            }

            val paramsBuilder = PictureInPictureParams.Builder()
                .setAspectRatio(Rational(arNumerator, arDenominator))

            // Use the visible window bounds as source rect hint, outside pure mode only
            try {
                val decorView = activity.window.decorView
                val hintRect = android.graphics.Rect()
                decorView.getGlobalVisibleRect(hintRect)
                if (!pureMode) {
                    paramsBuilder.setSourceRectHint(hintRect)
                }
            } catch (_: Throwable) {}

            val params = paramsBuilder.build()
            // Pure mode needs a non-blank liveID; without one it falls through to entering PiP in
            // the host activity.
            if (pureMode && liveID.length > 0) {
                val currentActivityName = activity.javaClass.name
                // When already running in the pure-mode activity, it enters PiP directly instead
                // of relaunching itself.
                if (currentActivityName == PURE_PIP_ACTIVITY_CLASS) {
                    return activity.enterPictureInPictureMode(params)
                }

                val launchNow = Date.now()
                // A second launch within 900 ms of the last one is reported as success without
                // starting another activity.
                if (launchNow - lastPurePiPLaunchAt < 900) return true
                lastPurePiPLaunchAt = launchNow

                val launchIntent = Intent().apply {
                    setClassName(activity.packageName, PURE_PIP_ACTIVITY_CLASS)
                    putExtra(EXTRA_LIVE_ID, liveID)
                    putExtra(EXTRA_ASPECT_X, displayWidth)
                    putExtra(EXTRA_ASPECT_Y, displayHeight)
                    putExtra(EXTRA_LIVE_OWNER_ID, liveOwnerId)
                    // NEW_TASK, SINGLE_TOP and CLEAR_TOP let the pure activity reuse an existing
                    // instance, which then receives the new extras rather than being stacked.
                    addFlags(
                        Intent.FLAG_ACTIVITY_NEW_TASK or
                        Intent.FLAG_ACTIVITY_SINGLE_TOP or
                        Intent.FLAG_ACTIVITY_CLEAR_TOP
                    )
                }
                activity.startActivity(launchIntent)
                // Zero animations so the launch is not shown before PiP takes over.
                try { activity.overridePendingTransition(0, 0) } catch (_: Exception) {}
                pushPendingEvent("android:pure_pip_start")
                return true
            }

            activity.enterPictureInPictureMode(params)
        } catch (e: Exception) {
            pendingEvents.push("android:enter_failed:${e.message ?: "unknown"}")
            false
        }
    }

    override fun exitPiP(): Boolean {
        val context = UTSAndroid.getAppContext()
        if (context != null) {
            // Broadcast is limited to this app's package; the host activity is then reordered to
            // the front if it is itself in PiP. Always returns true.
            val exitIntent = Intent("com.zas.pip.FORCE_EXIT").apply { setPackage(context.packageName) }
            context.sendBroadcast(exitIntent)
        }
        val activity = UTSAndroid.getUniActivity()
        if (activity != null && Build.VERSION.SDK_INT >= 24 && activity.isInPictureInPictureMode) {
            val bringToFront = Intent(activity, activity.javaClass).apply {
                addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
            }
            activity.startActivity(bringToFront)
        }
        return true
    }

    override fun destroyPiP() {
        exitPiP()
        // A second exit after 200 ms catches a PiP window that was still entering when the first
        // exit ran.
        setTimeout({
            try { exitPiP() } catch (_: Exception) {}
        }, 200)
    }

    override fun pushVideoFrame(pixelBuffer: Any) {
        // No-op on Android
    }

    override fun resetFrameState() {
        // No-op on Android
    }

    override fun drainEvents(): String {
        val context = UTSAndroid.getAppContext()
        if (context != null) {
            try {
                // Check if physical screen metrics differ from the configured metrics.
                var didFixMetrics = false
                val wm = context.getSystemService(Context.WINDOW_SERVICE) as android.view.WindowManager
                val realMetrics = DisplayMetrics()
                wm.defaultDisplay.getRealMetrics(realMetrics)

                val cfgMetrics = context.getResources().getDisplayMetrics()

                // Metrics are only corrected while no PiP window is active, since PiP legitimately
                // shrinks them.
                if (!isPiPActive()) {
                    // A width gap over 5 px or a scaledDensity gap over 0.05 counts as stale.
                    // Example: configured width 480 against real 1080 differs by 600, so all
                    // metrics are overwritten and screenWidthDp becomes 1080 / 2.75 = 392 at
                    // density 2.75.
                    val widthMismatch = kotlin.math.abs(cfgMetrics.widthPixels - realMetrics.widthPixels) > 5
                    val densityMismatch = kotlin.math.abs(cfgMetrics.scaledDensity - realMetrics.scaledDensity) > 0.05
                    if (widthMismatch || densityMismatch) {
                        cfgMetrics.widthPixels = realMetrics.widthPixels
                        cfgMetrics.heightPixels = realMetrics.heightPixels
                        cfgMetrics.density = realMetrics.density
                        cfgMetrics.densityDpi = realMetrics.densityDpi
                        cfgMetrics.scaledDensity = realMetrics.scaledDensity
                        val cfg = android.content.res.Configuration(context.getResources().getConfiguration())
                        cfg.screenWidthDp = (realMetrics.widthPixels / realMetrics.density).toInt()
                        cfg.screenHeightDp = (realMetrics.heightPixels / realMetrics.density).toInt()
                        context.getResources().updateConfiguration(cfg, cfgMetrics)
                        didFixMetrics = true
                    }

                    // Activity resources keep their own DisplayMetrics, so they are checked and
                    // corrected separately from the application context.
                    val activity = UTSAndroid.getUniActivity()
                    if (activity != null) {
                        val actMetrics = activity.getResources().getDisplayMetrics()
                        val actWidthMismatch = kotlin.math.abs(actMetrics.widthPixels - realMetrics.widthPixels) > 5
                        val actDensityMismatch = kotlin.math.abs(actMetrics.scaledDensity - realMetrics.scaledDensity) > 0.05
                        if (actWidthMismatch || actDensityMismatch) {
                            actMetrics.widthPixels = realMetrics.widthPixels
                            actMetrics.heightPixels = realMetrics.heightPixels
                            actMetrics.density = realMetrics.density
                            actMetrics.densityDpi = realMetrics.densityDpi
                            actMetrics.scaledDensity = realMetrics.scaledDensity
                            val cfg = android.content.res.Configuration(activity.getResources().getConfiguration())
                            cfg.screenWidthDp = (realMetrics.widthPixels / realMetrics.density).toInt()
                            cfg.screenHeightDp = (realMetrics.heightPixels / realMetrics.density).toInt()
                            activity.getResources().updateConfiguration(cfg, actMetrics)
                            didFixMetrics = true
                        }
                    }
                }

                if (didFixMetrics) {
                    // Sync WXEnvironment and WXViewUtils with the corrected physical metrics.
                    try {
                        // Public static screen-size fields on the Weex classes are overwritten by
                        // reflection; each block fails silently if a class or field is absent.
                        val wxClass = Class.forName("com.taobao.weex.WXEnvironment")
                        val widthField = wxClass.getField("sScreenWidth")
                        widthField.set(null, realMetrics.widthPixels)
                        val heightField = wxClass.getField("sScreenHeight")
                        heightField.set(null, realMetrics.heightPixels)
                        wxClass.getField("SET_SCREEN_WIDTH").set(null, true)
                        wxClass.getField("SET_SCREEN_HEIGHT").set(null, true)
                    } catch (_: Exception) {}

                    try {
                        val viewUtilsClass = Class.forName("com.taobao.weex.utils.WXViewUtils")
                        viewUtilsClass.getField("sScreenWidth").set(null, realMetrics.widthPixels.toFloat())
                        viewUtilsClass.getField("sScreenHeight").set(null, realMetrics.heightPixels.toFloat())
                    } catch (_: Exception) {}

                    pushPendingEvent("android:pip_metrics_fixed")
                }
            } catch (_: Exception) {}

            // An action flag in the zas_pip_store preferences is read once and removed with a
            // synchronous commit so it is not handled twice.
            val prefs = context.getSharedPreferences("zas_pip_store", Context.MODE_PRIVATE)
            val action = prefs.getString("action", "")
            // CLOSE returns the queue at once, including the close event, so the queue is never
            // empty at this return.
            if (action == "CLOSE") {
                pushPendingEvent("android:pure_pip_close")
                prefs.edit().remove("action").commit()
                val payload = JSON.stringify(pendingEvents)
                pendingEvents.length = 0
                return payload
            }
            if (action == "RESTORE") {
                val now = Date.now()
                // A RESTORE within 900 ms of the last recorded close event is dropped, but the
                // flag is still cleared.
                if (now - lastPureCloseEventAt >= 900) {
                    pushPendingEvent("android:pure_pip_restore")
                }
                prefs.edit().remove("action").commit()
            }
        }
        // An empty string means no events; otherwise the queue is serialized and then emptied by
        // setting its length to 0.
        if (numberEquals(pendingEvents.length, 0)) return ""
        val payload = JSON.stringify(pendingEvents)
        pendingEvents.length = 0
        return payload
    }
}
