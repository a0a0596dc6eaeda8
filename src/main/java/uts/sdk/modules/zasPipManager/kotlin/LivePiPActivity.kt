/*
 * Shows a live-stream play view in an activity that puts itself into Android picture-in-picture
 * and, when the window leaves PiP, decides whether the user closed or expanded it. Intent extras
 * pick the stream and aspect ratio, and the view is built and configured only by reflection. On
 * exit, several main-thread timers race: an isFinishing poll, a 400 ms probe, a 3 s fallback and
 * the onResume restore chain. Most of them return early once hasClosedPiP or hasRestoredPiP is
 * set. Each outcome is written to the zas_pip_store preferences before its broadcast to this app.
 * App-wide display metrics saved at creation are reapplied on configuration changes.
 */
package uts.sdk.modules.zasPipManager.kotlin

import android.app.Activity
import android.app.ActivityManager
import android.app.PictureInPictureParams
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.Rect
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.util.Log
import android.util.Rational
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

/**
 * Android PiP 入口页。
 * 职责：
 * - 承载腾讯直播播放视图
 * - 接管 Android Picture-in-Picture 生命周期
 * - 在 PiP 与 App 间通过 SharedPreferences 与广播同步 CLOSE / RESTORE 动作
 */
class LivePiPActivity : Activity() {

    /**
     * The reflectively created play view, or null when none was built or after destroyCoreView;
     * destroyCoreView uses it to find the container to empty.
     */
    private var coreViewInstance: View? = null
    /**
     * Stream id from the launch intent; when empty, createVideoOnlyContent builds no content at
     * all.
     */
    private var liveID: String = ""
    /**
     * Owner id handed to the play view through setPipUserId; empty when the extra is absent.
     */
    private var liveOwnerId: String = ""
    /**
     * Aspect ratio parts from the intent, each at least 1 and defaulting to 9:16; enterPipNow
     * clamps their quotient before use.
     */
    private var aspectX: Int = 9
    private var aspectY: Int = 16
    /**
     * True while a PiP entry request is in flight. With lastEnterAttemptAt it throttles
     * enterPipNow. It is cleared 900 ms after a successful request, on rejection, on an exception
     * and on leaving PiP.
     */
    private var enteringPiP: Boolean = false
    private var lastEnterAttemptAt: Long = 0L
    /**
     * Every timer in this class posts to the main looper, the same thread that runs lifecycle
     * callbacks, so the flags below are read and written on one thread.
     */
    private val mainHandler: Handler = Handler(Looper.getMainLooper())
    /**
     * hasRestoredPiP and hasClosedPiP mark the decided outcome of leaving PiP; most delayed tasks
     * return early once either is set.
     */
    private var hasRestoredPiP: Boolean = false
    private var hasClosedPiP: Boolean = false
    /**
     * Set on the first entry into PiP and never cleared afterwards. It gates all exit handling, so
     * a window that never reached PiP sends neither CLOSE nor RESTORE.
     */
    private var hasEnteredPiP: Boolean = false
    /**
     * Makes onResume request PiP once per intent; onNewIntent clears it so the next resume asks
     * again.
     */
    private var hasTriedEnterPiP: Boolean = false
    /**
     * Poll started on PiP exit that watches isFinishing; onStop and onDestroy also remove it.
     */
    private var pipModeChangeRunnable: Runnable? = null
    /**
     * Count of poll runs since the last PiP exit, used to pick the poll delay and to end the poll
     * at 40.
     */
    private var pipExitDecisionAttempt: Int = 0
    /**
     * 退出 PiP 且尚未发出 RESTORE/CLOSE 时置 true，
     * 供 onResume / fallback 调用 tryDispatchRestoreAfterPipUserExpand。
     */
    private var pendingRestoreAfterPipExit: Boolean = false
    /**
     * Task that retries the restore dispatch 3 s after PiP exit in case onResume does not arrive.
     */
    private var pipExitResumeFallbackRunnable: Runnable? = null
    /** 退出 PiP 后延后探测 isFinishing 的任务 */
    private var pipExitFinishingProbeRunnable: Runnable? = null
    /**
     * First stage of the restore chain scheduled by tryDispatchRestoreAfterPipUserExpand; it is
     * kept so that close paths and a new PiP entry can cancel it.
     */
    private var restoreAfterExpandRunnable: Runnable? = null
    /**
     * Finishes this activity on a com.zas.pip.FORCE_EXIT broadcast. The finish then runs through
     * onPause, onStop and onDestroy, which send CLOSE if PiP was entered and no outcome was
     * decided.
     */
    private val forceExitReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent?.action == "com.zas.pip.FORCE_EXIT") {
                this@LivePiPActivity.finish()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Window features must be requested before content is set, and createVideoOnlyContent sets
        // content below.
        requestWindowFeature(1)
        super.onCreate(savedInstanceState)

        // 💡 [防缩放] 保存母体(主页面)当前的尺寸信息
        try {
            // Captured from the application resources before the window shrinks. For example, 1080
            // px at density 2.75 gives 392 dp, because the division truncates. A zero width
            // afterwards means nothing was saved.
            val metrics = application.resources.displayMetrics
            originalAppWidthPixels = metrics.widthPixels
            originalAppHeightPixels = metrics.heightPixels
            originalDensity = metrics.density
            originalAppScreenWidthDp = (metrics.widthPixels / metrics.density).toInt()
            originalAppScreenHeightDp = (metrics.heightPixels / metrics.density).toInt()
            Log.i("ZasPiP", "Saved app metrics: w=$originalAppWidthPixels h=$originalAppHeightPixels density=$originalDensity")
        } catch (e: Exception) {}

        actionBar?.hide()
        // Order matters: the extras must be read before the view is built, since
        // createVideoOnlyContent returns early on an empty liveID.
        readIntent(intent)
        createVideoOnlyContent()
        // From API 33 the flag-taking overload is available, and RECEIVER_NOT_EXPORTED keeps other
        // apps from delivering this action to the receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(
                forceExitReceiver,
                IntentFilter("com.zas.pip.FORCE_EXIT"),
                Context.RECEIVER_NOT_EXPORTED
            )
        } else {
            registerReceiver(forceExitReceiver, IntentFilter("com.zas.pip.FORCE_EXIT"))
        }
    }

    override fun onNewIntent(intent: Intent?) {
        // Reuses this instance for a new stream: the old view is dropped, a new one is built from
        // the new extras, and per-exit state and timers are reset. hasEnteredPiP is left as it
        // was.
        super.onNewIntent(intent)
        setIntent(intent)
        readIntent(intent)
        destroyCoreView()
        createVideoOnlyContent()
        hasTriedEnterPiP = false
        hasRestoredPiP = false
        hasClosedPiP = false
        pipExitDecisionAttempt = 0
        pendingRestoreAfterPipExit = false
        restoreAfterExpandRunnable?.let { mainHandler.removeCallbacks(it) }
        restoreAfterExpandRunnable = null
        cancelPipExitResumeFallback()
        cancelPipExitFinishingProbe()
    }

    private fun cancelPipExitResumeFallback() {
        pipExitResumeFallbackRunnable?.let { mainHandler.removeCallbacks(it) }
        pipExitResumeFallbackRunnable = null
    }

    private fun cancelPipExitFinishingProbe() {
        pipExitFinishingProbeRunnable?.let { mainHandler.removeCallbacks(it) }
        pipExitFinishingProbeRunnable = null
    }

    override fun onResume() {
        super.onResume()
        // Only the first resume after creation or a new intent requests PiP. Later resumes, such
        // as when the user expands the window, go straight to the restore check below.
        if (!hasTriedEnterPiP) {
            hasTriedEnterPiP = true
            enterPipNow()
        }
        // Does nothing unless a PiP exit is pending, so on the first resume this is a no-op.
        tryDispatchRestoreAfterPipUserExpand()
    }

    /**
     * 用户从 PiP 展开：退出 PiP 且仍未发出 RESTORE/CLOSE 时，延后派发 RESTORE。
     *
     * 延后固定毫秒后若已 isFinishing 则视为用户关闭、走 handlePiPClose。
     */
    private fun tryDispatchRestoreAfterPipUserExpand() {
        // Proceeds only after a real exit from PiP with no outcome decided yet.
        if (!pendingRestoreAfterPipExit || !hasEnteredPiP || hasRestoredPiP || hasClosedPiP) return
        // A window still in PiP has not been expanded, so nothing is scheduled.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && isInPictureInPictureMode) return
        // A finishing activity is left to the poll, the probe or onPause, which send CLOSE.
        if (isFinishing) {
            Log.i("ZasPiP", "tryDispatchRestore: skip (isFinishing=true) → close path elsewhere")
            return
        }
        Log.i("ZasPiP", "tryDispatchRestore: scheduling expand pipeline isFinishing=$isFinishing pipExitAttempt=$pipExitDecisionAttempt")
        // Once onResume has arrived the 3 s fallback is not needed, and any earlier restore chain
        // is replaced so only one runs.
        cancelPipExitResumeFallback()
        restoreAfterExpandRunnable?.let { mainHandler.removeCallbacks(it) }
        // Checks run at 520 ms, then on the next message, then 200 ms later, each rechecking
        // isFinishing. The RESTORE path therefore starts no sooner than about 720 ms after this
        // call, and a finish seen at any check turns the expand into a close.
        val doRestore = Runnable {
            restoreAfterExpandRunnable = null
            if (!pendingRestoreAfterPipExit || hasRestoredPiP || hasClosedPiP) return@Runnable
            if (isFinishing) {
                handlePiPClose()
                return@Runnable
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && isInPictureInPictureMode) {
                return@Runnable
            }
            // 再多等一轮消息与 200ms，期间 isFinishing 变为 true 则按关闭处理
            mainHandler.post {
                if (!pendingRestoreAfterPipExit || hasClosedPiP || hasRestoredPiP) return@post
                if (isFinishing) {
                    handlePiPClose()
                    return@post
                }
                mainHandler.postDelayed(
                    {
                        if (!pendingRestoreAfterPipExit || hasClosedPiP || hasRestoredPiP) return@postDelayed
                        if (isFinishing) {
                            handlePiPClose()
                            return@postDelayed
                        }
                        // A destroyed activity cannot bring the app forward, so this case is
                        // treated as a close.
                        if (isDestroyed) {
                            pendingRestoreAfterPipExit = false
                            handlePiPClose()
                            return@postDelayed
                        }
                        // The pending flag is cleared before handlePiPRestore. That method waits
                        // another 280 ms, or 760 ms without window focus, before
                        // runPiPRestoreDispatchChain sets hasRestoredPiP.
                        pendingRestoreAfterPipExit = false
                        handlePiPRestore()
                    },
                    200L
                )
            }
        }
        restoreAfterExpandRunnable = doRestore
        mainHandler.postDelayed(doRestore, 520L)
    }

    override fun onPause() {
        // 正在结束时：已进入过 PiP 则发送 CLOSE，否则清理待执行的恢复任务
        if (isFinishing) {
            // Sending CLOSE here, before the restore timers fire, makes a finish during pause
            // count as a close. Otherwise a RESTORE that was already scheduled could still go out.
            // The finish that ends the restore chain sends none, as in onStop and onDestroy.
            if (hasEnteredPiP && !hasClosedPiP && !hasRestoredPiP) {
                Log.i("ZasPiP", "onPause+finishing: handlePiPClose (before delayed RESTORE)")
                handlePiPClose()
            } else {
                restoreAfterExpandRunnable?.let { mainHandler.removeCallbacks(it); restoreAfterExpandRunnable = null }
                cancelPipExitResumeFallback()
                cancelPipExitFinishingProbe()
                pendingRestoreAfterPipExit = false
            }
        }
        super.onPause()
    }

    override fun onStop() {
        super.onStop()
        // 结束时若既未恢复也未关闭，直接发 CLOSE
        if (isFinishing && !hasRestoredPiP && !hasClosedPiP) {
            // Writes CLOSE here rather than through handlePiPClose, which would also call
            // finish(). hasClosedPiP is set first, so the pending restore, probe and fallback
            // tasks, which all check it, stand down.
            hasClosedPiP = true
            Log.i("ZasPiP", "onStop with isFinishing=true. Ensuring CLOSE is sent.")
            pipModeChangeRunnable?.let { mainHandler.removeCallbacks(it); pipModeChangeRunnable = null }
            getSharedPreferences("zas_pip_store", Context.MODE_PRIVATE).edit().putString("action", "CLOSE").commit()
            val intent = Intent("com.zas.pip.CLOSE")
            intent.setPackage(packageName)
            sendBroadcast(intent)
            destroyCoreView()
        }
    }

    /**
     * PiP 模式切换回调。
     * @param isInPictureInPictureMode true 表示当前已进入悬浮窗。
     * 当为 false 时表示用户离开悬浮窗，再结合 isFinishing 区分“关闭”还是“恢复”。
     */
    override fun onPictureInPictureModeChanged(isInPictureInPictureMode: Boolean) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode)
        // Shared static flag read through checkIsLivePiP; it follows the latest mode change of any
        // instance and is cleared in onDestroy.
        _isLivePiPActivityInPiP = isInPictureInPictureMode

        Log.i("ZasPiP", "onPictureInPictureModeChanged: $isInPictureInPictureMode, isFinishing: $isFinishing")

        if (isInPictureInPictureMode) {
            // Re-entering PiP cancels every exit-decision task, since the user has only returned
            // to the floating window and no outcome applies.
            hasEnteredPiP = true
            pendingRestoreAfterPipExit = false
            restoreAfterExpandRunnable?.let { mainHandler.removeCallbacks(it) }
            restoreAfterExpandRunnable = null
            cancelPipExitResumeFallback()
            cancelPipExitFinishingProbe()

            // 进入 PiP 后延迟 300ms 再设定 sourceRectHint
            mainHandler.postDelayed({
                try {
                    val sourceView = window.decorView
                    val sourceRectHint = Rect()
                    sourceView.getGlobalVisibleRect(sourceRectHint)

                    val pipParams = PictureInPictureParams.Builder()
                        .setSourceRectHint(sourceRectHint)
                        .build()
                    setPictureInPictureParams(pipParams)
                } catch (_: Throwable) {
                }
            }, 300L)

            // 通知已进入 PiP
            val intent = Intent("com.zas.pip.START")
            intent.setPackage(packageName)
            sendBroadcast(intent)
            Log.i("ZasPiP", "Sent START broadcast")
            return
        }

        // Leaving PiP ends any in-flight entry request, so a later enterPipNow is not throttled.
        enteringPiP = false
        if (hasEnteredPiP) {
            // Marked pending first; each task scheduled below then decides between close and
            // expand and clears it.
            pendingRestoreAfterPipExit = true
            Log.i("ZasPiP", "onPictureInPictureModeChanged exit PiP: isFinishing=$isFinishing hasClosed=$hasClosedPiP → will poll close or expand")

            if (isFinishing && !hasClosedPiP) {
                // 已 isFinishing 视为用户关闭，走销毁流。
                pendingRestoreAfterPipExit = false
                handlePiPClose()
                return
            }

            if (!hasClosedPiP) {
                pipModeChangeRunnable?.let { mainHandler.removeCallbacks(it) }
                pipExitDecisionAttempt = 0
                // Polls isFinishing because a close may be reported only after this callback.
                // Attempts 1 to 14 wait 24 ms and 15 to 39 wait 80 ms, so the 40th run comes about
                // 336 + 2000 = 2336 ms after the exit.
                pipModeChangeRunnable = object : Runnable {
                    override fun run() {
                        if (hasClosedPiP || hasRestoredPiP) return

                        if (isFinishing) {
                            pendingRestoreAfterPipExit = false
                            handlePiPClose()
                            return
                        }
                        // 分段轮询：最多 40 次；前 14 次间隔 24ms，之后 80ms
                        pipExitDecisionAttempt++
                        if (pipExitDecisionAttempt < 40) {
                            val delay = if (pipExitDecisionAttempt <= 14) 24L else 80L
                            mainHandler.postDelayed(this, delay)
                            return
                        }

                        // 兜底：轮询结束仍未见 isFinishing，视为用户关闭 PiP。
                        Log.i("ZasPiP", "pipExitPoll: isFinishing never true within attempt budget — cancel restore fallback")
                        cancelPipExitResumeFallback()
                        // If the expand chain has not set hasRestoredPiP by then and the window is
                        // not back in PiP, the exit is taken as a dismissal.
                        if (!hasClosedPiP && !hasRestoredPiP) {
                            pendingRestoreAfterPipExit = false
                            restoreAfterExpandRunnable?.let {
                                mainHandler.removeCallbacks(it)
                                restoreAfterExpandRunnable = null
                            }

                            val stillInPip =
                                Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && isInPictureInPictureMode

                            if (!stillInPip) {
                                Log.i("ZasPiP", "pipExitPoll: assume user dismissed PiP (ROM never reported isFinishing)")
                                handlePiPClose()
                            }
                        }
                    }
                }
                // A zero delay runs the first check on a later loop pass, after this callback has
                // returned.
                mainHandler.postDelayed(pipModeChangeRunnable!!, 0L)

                // 延后 400ms 再探测一次 isFinishing，为 true 则按关闭处理
                cancelPipExitFinishingProbe()
                // A one-shot check 400 ms after exit that closes only while the exit is still
                // pending, so an expand that has already cleared the pending flag is left alone.
                val probe = Runnable {
                    pipExitFinishingProbeRunnable = null
                    if (!hasClosedPiP && !hasRestoredPiP && pendingRestoreAfterPipExit && isFinishing) {
                        Log.i("ZasPiP", "pipExitFinishingProbe: delayed isFinishing=true → handlePiPClose (× vs expand)")
                        pendingRestoreAfterPipExit = false
                        restoreAfterExpandRunnable?.let { mainHandler.removeCallbacks(it); restoreAfterExpandRunnable = null }
                        cancelPipExitResumeFallback()
                        handlePiPClose()
                    }
                }
                pipExitFinishingProbeRunnable = probe
                mainHandler.postDelayed(probe, 400L)

                // 兜底：若 onResume 未触发，3 秒后再尝试派发 RESTORE
                cancelPipExitResumeFallback()
                // The poll cancels this fallback at its 40th run, about 2.3 s, before the 3 s
                // mark, unless the poll was removed earlier.
                val fallback = Runnable {
                    pipExitResumeFallbackRunnable = null
                    if (!pendingRestoreAfterPipExit || hasClosedPiP || hasRestoredPiP) return@Runnable
                    if (isFinishing) {
                        pendingRestoreAfterPipExit = false
                        handlePiPClose()
                        return@Runnable
                    }
                    Log.i("ZasPiP", "pipExitResumeFallback: tryDispatch (ROM may have skipped onResume)")
                    tryDispatchRestoreAfterPipUserExpand()
                }
                pipExitResumeFallbackRunnable = fallback
                mainHandler.postDelayed(fallback, 3000L)
            }
        }
    }

    /**
     * 统一写入 PiP 动作并通过广播发出。
     * @param actionValue CLOSE / RESTORE 等动作值。
     * @param actionIntent 对应的广播名称。
     */
    private fun dispatchPiPAction(actionValue: String, actionIntent: String) {
        // RESTORE is refused if the store already holds CLOSE or this instance has closed, so here
        // a restore never overwrites a close; CLOSE is always written.
        val sp = getSharedPreferences("zas_pip_store", Context.MODE_PRIVATE)
        if (actionValue == "RESTORE") {
            if ((sp.getString("action", "") ?: "") == "CLOSE" || hasClosedPiP) {
                Log.i("ZasPiP", "dispatchPiPAction: skip RESTORE (CLOSE already pending or handled)")
                return
            }
        }
        // commit() 同步写入后再发广播
        sp.edit().putString("action", actionValue).commit()
        val intent = Intent(actionIntent)
        intent.setPackage(packageName)
        sendBroadcast(intent)
    }

    /**
     * PiP 被关闭时的清理路径。
     */
    private fun handlePiPClose() {
        // Guarded only by hasClosedPiP. The first call cancels all exit timers, sends CLOSE, drops
        // the view and finishes if not already finishing; later calls do nothing. It does not
        // check hasRestoredPiP, so callers that must not override a restore check it themselves.
        if (!hasClosedPiP) {
            pendingRestoreAfterPipExit = false
            restoreAfterExpandRunnable?.let { mainHandler.removeCallbacks(it) }
            restoreAfterExpandRunnable = null
            cancelPipExitResumeFallback()
            cancelPipExitFinishingProbe()
            hasClosedPiP = true
            Log.i("ZasPiP", "PiP closed. Sending CLOSE broadcast.")
            dispatchPiPAction("CLOSE", "com.zas.pip.CLOSE")
            destroyCoreView()
            if (!isFinishing) finish()
        }
    }

    /**
     * 展开 PiP 时优先把仍在「最近任务」里的主应用任务提到前台。
     */
    private fun bringHostAppTaskToFront(): Boolean {
        // Reading topActivity from an app task's TaskInfo needs API 29, so older versions return
        // false and the caller uses the launch intent instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) return false
        return try {
            val am = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            val tasks = am.appTasks ?: return false
            // Moves the first task of this package whose top activity is not the PiP page, judged
            // by a class-name substring. It returns false when no task matches or the call throws.
            for (task in tasks) {
                val top = task.taskInfo.topActivity ?: continue
                if (top.packageName != packageName) continue
                if (top.className.contains("LivePiPActivity")) continue
                task.moveToFront()
                Log.i("ZasPiP", "bringHostAppTaskToFront: ok, top=${top.className}")
                return true
            }
            Log.i("ZasPiP", "bringHostAppTaskToFront: no matching task")
            false
        } catch (e: Exception) {
            Log.w("ZasPiP", "bringHostAppTaskToFront failed", e)
            false
        }
    }

    /**
     * PiP 被恢复到主 App 时的处理。
     */
    private fun handlePiPRestore() {
        // A finish seen here or after the delay means the user closed the window rather than
        // expanded it.
        if (isFinishing) {
            Log.i("ZasPiP", "handlePiPRestore: isFinishing=true, redirect to close")
            handlePiPClose()
            return
        }
        if (hasRestoredPiP || hasClosedPiP) return
        // 推迟 280ms 再确认并发 RESTORE
        mainHandler.postDelayed(
            {
                if (hasClosedPiP || hasRestoredPiP) return@postDelayed
                if (isFinishing) {
                    Log.i("ZasPiP", "handlePiPRestore: deferred isFinishing → close")
                    handlePiPClose()
                    return@postDelayed
                }
                if (isDestroyed) {
                    handlePiPClose()
                    return@postDelayed
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && isInPictureInPictureMode) {
                    return@postDelayed
                }
                // Without window focus the exit may not be a real expand, so one more check runs
                // 480 ms later. At that point RESTORE is sent anyway unless the activity is
                // finishing or destroyed.
                if (!hasWindowFocus()) {
                    Log.i(
                        "ZasPiP",
                        "handlePiPRestore: no window focus after exit PiP — recheck before RESTORE"
                    )
                    mainHandler.postDelayed(
                        {
                            if (hasClosedPiP || hasRestoredPiP) return@postDelayed
                            if (isFinishing || isDestroyed) {
                                handlePiPClose()
                                return@postDelayed
                            }
                            // 仍无焦点也继续发 RESTORE；之后的 CLOSE 可覆盖
                            if (!hasWindowFocus()) {
                                Log.i(
                                    "ZasPiP",
                                    "handlePiPRestore: still no focus — continue RESTORE; late CLOSE can override"
                                )
                            }
                            Log.i("ZasPiP", "handlePiPRestore: expand path confirmed, send RESTORE")
                            runPiPRestoreDispatchChain()
                        },
                        480L
                    )
                    return@postDelayed
                }
                runPiPRestoreDispatchChain()
            },
            280L
        )
    }

    /**
     * 展开主应用任务 → 延后 RESTORE 广播 → LivePiP finish。
     * 须在确认「非用户点 X 在关闭本页」的路径上调用。
     */
    private fun runPiPRestoreDispatchChain() {
        if (hasRestoredPiP || hasClosedPiP) return
        // Set before any delay so that other paths stand down; the delayed block below may reset
        // it if a finish turns this into a close.
        hasRestoredPiP = true
        Log.i("ZasPiP", "PiP restored. Preparing to foreground app task.")

        // 1) 优先提起仍在后台的主任务（若失败再 LAUNCHER 兜底）
        val bringedHost = bringHostAppTaskToFront()
        val launchDeliverDelayMs: Long
        if (bringedHost) {
            launchDeliverDelayMs = 80L
        } else {
            val launchIntent = packageManager.getLaunchIntentForPackage(packageName)
            if (launchIntent != null) {
                // NEW_TASK is needed to start another task's activity from here. SINGLE_TOP and
                // REORDER_TO_FRONT reuse an existing instance of the launch activity rather than
                // create another.
                launchIntent.addFlags(
                    Intent.FLAG_ACTIVITY_NEW_TASK or
                        Intent.FLAG_ACTIVITY_SINGLE_TOP or
                        Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                )
                startActivity(launchIntent)
                launchDeliverDelayMs = 280L
            } else {
                Log.e("ZasPiP", "Failed to get launch intent for $packageName")
                launchDeliverDelayMs = 0L
            }
        }

        // 2) 稍后再发 RESTORE：若此时已 isFinishing 则改走 close
        mainHandler.postDelayed(
            {
                if (hasClosedPiP) return@postDelayed
                if (isFinishing) {
                    Log.i("ZasPiP", "RESTORE delayed: isFinishing=true, close instead")
                    // Clearing the restored mark records the outcome as a close; handlePiPClose
                    // itself checks only hasClosedPiP.
                    hasRestoredPiP = false
                    handlePiPClose()
                    return@postDelayed
                }
                Log.i("ZasPiP", "PiP restored. Sending RESTORE broadcast.")
                dispatchPiPAction("RESTORE", "com.zas.pip.RESTORE")
            },
            launchDeliverDelayMs
        )

        // 3) 620ms 后结束本页
        mainHandler.postDelayed(
            {
                // Ends this page 620 ms after the chain starts, later than the RESTORE post in all
                // three delay cases. That finish finds hasRestoredPiP set, so onPause, onStop and
                // onDestroy send no CLOSE.
                if (!isFinishing) finish()
            },
            620L
        )
    }

    /**
     * 解析 PiP 入口 Intent 中透传的直播参数。
     * 包括 liveId、ownerId、宽高比等关键运行数据。
     */
    private fun readIntent(intent: Intent?) {
        if (intent == null) return
        // Missing extras become empty strings. The aspect parts are forced to at least 1, so 0 or
        // a negative value cannot give enterPipNow a zero denominator.
        liveID = intent.getStringExtra("extra_live_id") ?: ""
        liveOwnerId = intent.getStringExtra("extra_live_owner_id") ?: ""
        aspectX = intent.getIntExtra("extra_aspect_x", 9).coerceAtLeast(1)
        aspectY = intent.getIntExtra("extra_aspect_y", 16).coerceAtLeast(1)
    }

    /**
     * 创建仅视频内容页面。
     * 参数无；基于当前类字段中的 liveID/ownerId 初始化播放视图。
     */
    private fun createVideoOnlyContent() {
        // With no stream id no content view is set at all, not even the black container.
        if (liveID.isEmpty()) return

        val root = FrameLayout(this)
        root.setBackgroundColor(Color.BLACK)

        // If reflection fails, the black container is still shown, empty.
        val coreView = createLiveCoreViewByReflection()
        if (coreView != null) {
            coreViewInstance = coreView
            bindLiveIDByReflection(coreView, liveID)
            bindPiPUserIdByReflection(coreView, liveOwnerId)
            // 开启播放视图的 PiP 拦截
            bindPiPInterceptByReflection(coreView, true)
            root.addView(
                coreView,
                FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT
                ).also { it.gravity = Gravity.CENTER }
            )
        }
        setContentView(root)
    }

    /**
     * 通过反射创建 LiveCoreView，避免当前宿主编译期强依赖腾讯视图类。
     * 参数无；返回可直接接入容器的 View 实例或 null。
     */
    private fun createLiveCoreViewByReflection(): View? {
        // Looks up the view class and its type enum by name and calls the four-argument
        // constructor with no attributes, style 0 and the PLAY_VIEW constant. Any Throwable,
        // including a missing class, yields null, as does a result that is not a View.
        return try {
            val coreViewClass = Class.forName("io.trtc.tuikit.atomicxcore.api.view.LiveCoreView")
            val coreViewTypeClass = Class.forName("io.trtc.tuikit.atomicxcore.api.view.CoreViewType")
            val playViewType = coreViewTypeClass.getField("PLAY_VIEW").get(null)
            val constructor = coreViewClass.getConstructor(
                Context::class.java,
                AttributeSet::class.java,
                Int::class.javaPrimitiveType,
                coreViewTypeClass
            )
            constructor.newInstance(this, null, 0, playViewType) as? View
        } catch (t: Throwable) {
            Log.e("ZasPiP", "Reflection failed: createLiveCoreView", t)
            null
        }
    }

    /**
     * 通过反射把 liveID 绑定给播放视图。
     * @param target 目标视图。
     * @param targetLiveID 目标直播间 ID。
     */
    private fun bindLiveIDByReflection(target: View, targetLiveID: String) {
        try {
            // Failures are logged but not rethrown, so a view lacking this setter stays unbound.
            val setter = target.javaClass.getMethod("setLiveID", String::class.java)
            setter.invoke(target, targetLiveID)
        } catch (t: Throwable) {
            Log.e("ZasPiP", "Reflection failed: bindLiveID", t)
        }
    }

    /**
     * 通过反射控制 PiP 拦截开关。
     * @param target 目标视图。
     * @param enable 是否启用拦截。
     */
    private fun bindPiPInterceptByReflection(target: View, enable: Boolean) {
        try {
            // Boolean::class.javaPrimitiveType matches a setter taking a primitive boolean, not a
            // boxed one; failures are ignored without logging.
            val setter = target.javaClass.getMethod("setPipInterceptEnabled", Boolean::class.javaPrimitiveType)
            setter.invoke(target, enable)
        } catch (_: Throwable) {
        }
    }

    /**
     * 通过反射把当前主播用户 ID 传给播放视图。
     * @param target 目标视图。
     * @param pipUserId PiP 上下文中的用户 ID。
     */
    private fun bindPiPUserIdByReflection(target: View, pipUserId: String) {
        try {
            // Same reflective pattern as bindLiveIDByReflection, but failures are not logged.
            val setter = target.javaClass.getMethod("setPipUserId", String::class.java)
            setter.invoke(target, pipUserId)
        } catch (_: Throwable) {
        }
    }

    /**
     * 尝试进入系统 PiP；带防抖与节流，避免重复调用触发系统拒绝。
     */
    private fun enterPipNow() {
        // PictureInPictureParams and this overload of enterPictureInPictureMode need API 26.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
        if (isInPictureInPictureMode) return
        val now = System.currentTimeMillis()
        // Drops a call made within 1800 ms of the last attempt while a request is still marked in
        // flight. For example, a call 500 ms after a success is dropped, while one 1000 ms after
        // is allowed because the 900 ms reset has cleared the flag.
        if (enteringPiP && now - lastEnterAttemptAt < 1800) return
        enteringPiP = true
        lastEnterAttemptAt = now

        var ratioX = aspectX
        var ratioY = aspectY
        // For example, 9:16 gives 0.5625 and passes unchanged, 1:5 gives 0.2 and becomes 100:239,
        // and 3:1 gives 3.0 and becomes 239:100. The lower limit is 100/239 and the upper limit is
        // 2.39.
        val aspectValue = ratioX.toFloat() / ratioY.toFloat()

        // 限制长宽比在合理范围内
        if (aspectValue < 0.41841003f) {
            ratioX = 100; ratioY = 239
        } else if (aspectValue > 2.39f) {
            ratioX = 239; ratioY = 100
        }

        val pipParams = PictureInPictureParams.Builder()
            .setAspectRatio(Rational(ratioX, ratioY))
        try {
            // A false return means the system refused, and the flag is cleared at once so the
            // throttle does not block a retry.
            if (!enterPictureInPictureMode(pipParams.build())) {
                enteringPiP = false
                Log.w("ZasPiP", "enterPictureInPictureMode rejected by system")
                return
            }
            mainHandler.postDelayed({ enteringPiP = false }, 900)
        } catch (t: Throwable) {
            enteringPiP = false
            Log.e("ZasPiP", "enterPictureInPictureMode throw exception", t)
        }
    }

    /**
     * 销毁播放视图并释放引用，避免后续 PiP 阶段资源冲突。
     */
    private fun destroyCoreView() {
        // Removes every child of the view's parent, which is the root container from
        // createVideoOnlyContent, and drops the reference; no method is called on the play view
        // itself.
        val liveView = coreViewInstance
        val parent = liveView?.parent
        if (parent is ViewGroup) {
            parent.removeAllViews()
        }
        coreViewInstance = null
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        // 💡 [防缩放] 配置变化时把 Application 的尺寸信息恢复为进入时的值，并在下一轮消息中再恢复一次
        if (originalAppWidthPixels > 0) {
            restoreApplicationResources()
            mainHandler.post {
                restoreApplicationResources()
            }
        }
    }

    private fun restoreApplicationResources() {
        if (originalAppWidthPixels <= 0) return
        try {
            val app = application
            val appMetrics = app.resources.displayMetrics
            appMetrics.widthPixels = originalAppWidthPixels
            appMetrics.heightPixels = originalAppHeightPixels
            appMetrics.density = originalDensity
            // densityDpi is derived at 160 dpi per density unit; for example, 2.75 gives 440.
            // scaledDensity is set equal to density, so no separate font scale remains.
            appMetrics.densityDpi = (originalDensity * 160).toInt()
            appMetrics.scaledDensity = originalDensity

            val appConfig = Configuration(app.resources.configuration)
            appConfig.screenWidthDp = originalAppScreenWidthDp
            appConfig.screenHeightDp = originalAppScreenHeightDp
            // Pushes the restored pixel and dp sizes into the application Resources, which later
            // lookups through the application's resources read.
            app.resources.updateConfiguration(appConfig, appMetrics)

            // 同步覆盖 Weex / DCloud 缓存的屏幕尺寸
            lockWeexDimensionCache()
            Log.i("ZasPiP", "Restored Application resources to w=$originalAppWidthPixels h=$originalAppHeightPixels")
        } catch (e: Exception) {
            Log.e("ZasPiP", "restoreApplicationResources failed", e)
        }
    }

    /**
     * Application metrics saved in onCreate. They stay 0 when capture failed, and a zero width
     * disables the restore.
     */
    private var originalAppWidthPixels = 0
    private var originalAppHeightPixels = 0
    private var originalDensity = 0f
    private var originalAppScreenWidthDp = 0
    private var originalAppScreenHeightDp = 0

    /**
     * Overwrites static screen-size fields of classes looked up by name, passing Int or Float to
     * match each field's type; a missing class or field is skipped.
     */
    private fun lockWeexDimensionCache() {
        trySetField("com.taobao.weex.WXEnvironment", "sScreenWidth", originalAppWidthPixels)
        trySetField("com.taobao.weex.WXEnvironment", "sScreenHeight", originalAppHeightPixels)
        trySetField("com.taobao.weex.utils.WXViewUtils", "sScreenWidth", originalAppWidthPixels.toFloat())
        trySetField("com.taobao.weex.utils.WXViewUtils", "sScreenHeight", originalAppHeightPixels.toFloat())
        trySetField("io.dcloud.common.util.DensityUtil", "screenWidth", originalAppWidthPixels)
    }

    /**
     * Static fields only: set(null, value) needs no instance, isAccessible lifts private access,
     * and every failure is swallowed.
     */
    private fun trySetField(className: String, fieldName: String, value: Any) {
        try {
            val c = Class.forName(className)
            val f = c.getDeclaredField(fieldName)
            f.isAccessible = true
            f.set(null, value)
        } catch (t: Throwable) {}
    }

    override fun onDestroy() {
        // 移除退出 PiP 后的轮询任务
        pipModeChangeRunnable?.let { mainHandler.removeCallbacks(it); pipModeChangeRunnable = null }
        // 已进入 PiP 但既未恢复也未关闭：按关闭处理
        if (hasEnteredPiP && !hasRestoredPiP && !hasClosedPiP) {
            Log.i("ZasPiP", "onDestroy: exit without restore branch, handlePiPClose")
            handlePiPClose()
        }
        super.onDestroy()
        _isLivePiPActivityInPiP = false
        // Clears every pending task on the handler, including the restore chain's delayed RESTORE
        // and finish, once the close decision above has been made.
        mainHandler.removeCallbacksAndMessages(null)
        try {
            // Wrapped because unregistering a receiver that is not registered throws.
            unregisterReceiver(forceExitReceiver)
        } catch (ignored: Exception) {}
        destroyCoreView()
    }

    companion object {
        /**
         * Process-wide flag held in the companion, not per instance.
         */
        private var _isLivePiPActivityInPiP: Boolean = false

        @JvmStatic
        fun checkIsLivePiP(): Boolean {
            return _isLivePiPActivityInPiP
        }

        /**
         * These values match the literal keys read in readIntent.
         */
        const val EXTRA_LIVE_ID = "extra_live_id"
        const val EXTRA_LIVE_OWNER_ID = "extra_live_owner_id"
        const val EXTRA_ASPECT_X = "extra_aspect_x"
        const val EXTRA_ASPECT_Y = "extra_aspect_y"
    }
}
