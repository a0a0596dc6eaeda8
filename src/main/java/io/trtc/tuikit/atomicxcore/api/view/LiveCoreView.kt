/*
 * Shows or publishes a live stream inside one view, depending on whether it acts as a play view or
 * a push view. Construction starts auto-login, settles the view type from the constructor argument
 * or the XML attribute, then builds the layer views. Attaching runs the startup lambda in a
 * coroutine on the main thread, detaching cancels it, and setting a live ID while attached
 * relaunches it. The leave-room listener tears down the observer, video views, layers and maps
 * only for this view's own live ID. The battle listener forwards battle start and clears the
 * SEI-waiting flag when a battle ends.
 */
package io.trtc.tuikit.atomicxcore.api.view

import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import com.tencent.cloud.tuikit.engine.common.TUICommonDefine
import com.tencent.cloud.tuikit.engine.common.TUIVideoView
import com.tencent.cloud.tuikit.engine.extension.TUILiveListManager
import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine
import com.tencent.cloud.tuikit.engine.room.TUIRoomEngine
import io.trtc.tuikit.atomicxcore.R
import io.trtc.tuikit.atomicxcore.api.device.DeviceFocusOwner
import io.trtc.tuikit.atomicxcore.api.device.DeviceStore
import io.trtc.tuikit.atomicxcore.api.live.BattleEndedReason
import io.trtc.tuikit.atomicxcore.api.live.BattleInfo
import io.trtc.tuikit.atomicxcore.api.live.BattleListener
import io.trtc.tuikit.atomicxcore.api.live.SeatUserInfo
import io.trtc.tuikit.atomicxcore.api.live.deprecated.LiveCoreViewDeprecated
import io.trtc.tuikit.atomicxcore.impl.common.TuikitLogger
import io.trtc.tuikit.atomicxcore.impl.live.AutoLoginManager
import io.trtc.tuikit.atomicxcore.impl.live.RoomLeaveListener
import io.trtc.tuikit.atomicxcore.impl.live.SeatLayout
import io.trtc.tuikit.atomicxcore.impl.view.live.CoreViewStartupLambda
import io.trtc.tuikit.atomicxcore.impl.view.live.addLayerViews
import io.trtc.tuikit.atomicxcore.impl.view.live.handleExperimentalApi
import io.trtc.tuikit.atomicxcore.impl.view.live.onBattleStart
import io.trtc.tuikit.atomicxcore.impl.view.live.releaseVideoViews
import io.trtc.tuikit.atomicxcore.impl.view.live.LiveCoreViewRoomObserver
import io.trtc.tuikit.atomicxcore.impl.view.live.layer.BackgroundViewLayer
import io.trtc.tuikit.atomicxcore.impl.view.live.layer.BattleWidgetsLayer
import io.trtc.tuikit.atomicxcore.impl.view.live.layer.ForegroundViewLayer
import io.trtc.tuikit.atomicxcore.impl.view.live.layer.MixStreamLayer
import io.trtc.tuikit.atomicxcore.impl.view.live.layer.StreamWidgetsLayer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Unified Live Stream Display Component
 *
 * Used either to play or to push a live stream, depending on its [CoreViewType].
 *
 * Key features:
 * - Background, main content, and foreground widget layers
 */
class LiveCoreView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    viewType: CoreViewType = CoreViewType.PLAY_VIEW
) : LiveCoreViewDeprecated(context, attrs, defStyleAttr) {
    internal val logger: TuikitLogger = LogFactory.createLogger("LiveCoreView", "file", "AtomicXCore-Live", "LiveCoreView")

    /**
     * The identity hash tags every log line, so log output from separate instances of this view
     * can be told apart.
     */
    internal val oid = hashCode()

    /**
     * Starts as PLAY_VIEW, and the init block switches it to PUSH_VIEW only when the constructor
     * argument or the XML attribute asks for it.
     */
    internal var viewType: CoreViewType = CoreViewType.PLAY_VIEW

    /**
     * These are fallback sizes until the first onMeasure pass replaces both with the measured
     * size.
     */
    internal var viewWidth : Int = 720
    internal var viewHeight : Int = 1280
    internal val elevationBaseline = 4f
    internal var isFullScreenLayout = true
    /**
     * Both video-view maps are cleared together with the layers when this view's live is left.
     */
    internal val tuiVideoViewMap = HashMap<String, TUIVideoView>()
    internal val videoPlaceHolderMap = HashMap<String, TUIVideoView>()
    /**
     * All five layer fields are lateinit, so reading one before it is assigned throws
     * UninitializedPropertyAccessException.
     */
    internal lateinit var layoutMultiStreamLayer : StreamWidgetsLayer
    internal lateinit var layoutMixStreamLayer : MixStreamLayer
    internal lateinit var layoutBackgroundWidgetsLayer : StreamWidgetsLayer
    internal lateinit var layoutForegroundWidgetsLayer : StreamWidgetsLayer
    internal lateinit var layoutBattleWidgetsLayerLayer : BattleWidgetsLayer
    internal var liveCoreViewImplObserver: LiveCoreViewRoomObserver? = null
    internal var videoViewAdapter: VideoViewAdapter? = null
    internal val foregroundViewMap: HashMap<String, ForegroundViewLayer> = HashMap()
    internal val backgroundViewMap: HashMap<String, BackgroundViewLayer> = HashMap()
    internal var lastSeatLayout: SeatLayout? = null
    /**
     * Cleared whenever a battle ends, whatever the end reason is.
     */
    internal var isBattleStartedWaitingSEI = false

    init {
        // Auto-login is started before any other setup in the constructor.
        AutoLoginManager.startAutoLogin()
        logger.sendLog(0, "initAttributes OID:$oid,roomId:$liveID,viewType:$viewType")
        // An explicit PUSH_VIEW constructor argument wins, and the XML attribute is then never
        // read.
        if (viewType == CoreViewType.PUSH_VIEW) {
            this.viewType = CoreViewType.PUSH_VIEW
        } else {
            // With null attrs, as when the view is built in code, the view type stays PLAY_VIEW.
            attrs?.let {
                val typedArray: TypedArray = context.obtainStyledAttributes(it, R.styleable.LiveCoreView, 0, 0)
                try {
                    this.viewType =
                        if (typedArray.getInt(R.styleable.LiveCoreView_viewType, CoreViewType.PLAY_VIEW.ordinal) == 1) {
                            CoreViewType.PUSH_VIEW
                        } else {
                            CoreViewType.PLAY_VIEW
                        }
                } finally {
                    logger.sendLog(0, "LiveCoreView initAttributes typedArray OID:$oid,roomId:${liveID},viewType:${viewType}")
                    // Recycling sits in finally, so the typed array is released even if reading
                    // the attribute throws.
                    typedArray.recycle()
                }
            }
        }
        // The layers are added only after the view type has been settled.
        addLayerViews()
    }

    internal var leaveRoomListenerImpl: LeaveRoomListenerImpl? = null
    internal var battleListenerImpl: BattleListenerImpl? = null
    internal var subscribeStateBeforeEnterRoomJob: Job? = null
    internal var subscribeStateAfterEnterRoomJob: Job? = null

    companion object {
        /**
         * JvmStatic lets Java callers call it on the class itself, without going through
         * Companion.
         */
        @JvmStatic
        fun callExperimentalAPI(jsonStr: String) {
            handleExperimentalApi(jsonStr)
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        logger.sendLog(0, "subscribeDataBeforeEnterRoom new OID:$oid")
        // Cancelling first keeps a single startup coroutine per view when it is detached and
        // attached again.
        subscribeStateBeforeEnterRoomJob?.cancel()
        // The lambda is invoked with the launched coroutine's scope, so cancelling this job also
        // cancels whatever it runs in that scope.
        subscribeStateBeforeEnterRoomJob = CoroutineScope(Dispatchers.Main).launch { CoreViewStartupLambda(this@LiveCoreView)(this) }

        logger.sendLog(0, "setFocusInternal new OID:$oid")
        // Device focus is claimed for live on every attach.
        DeviceStore.shared().setFocus(DeviceFocusOwner.LIVE)
    }

    override fun onDetachedFromWindow() {
        logger.sendLog(0, "unsubscribeDataBeforeEnterRoom new OID:$oid")
        // Only the pre-enter-room job is cancelled on detach.
        subscribeStateBeforeEnterRoomJob?.cancel()
        super.onDetachedFromWindow()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        // These values are read after super.onMeasure, so they hold this pass's measured size.
        val newWidth = measuredWidth
        val newHeight = measuredHeight
        viewWidth = newWidth
        viewHeight = newHeight
    }

    fun setLiveID(liveID: String) {
        // When the view is not attached, the ID is only stored, and the next onAttachedToWindow
        // starts the startup lambda with it.
        this.liveID = liveID
        // Set while attached: the current live is read again, since it may already be this one and
        // then never emits again.
        if (isAttachedToWindow) {
            subscribeStateBeforeEnterRoomJob?.cancel()
            subscribeStateBeforeEnterRoomJob = CoroutineScope(Dispatchers.Main).launch { CoreViewStartupLambda(this@LiveCoreView)(this) }
        }
    }

    fun setVideoViewAdapter(adapter: VideoViewAdapter?) {
        this.videoViewAdapter = adapter
    }

    fun startPreviewLiveStream(roomId: String, isMuteAudio: Boolean, callback: TUIRoomDefine.PlayCallback?) {
        // The unchecked cast throws ClassCastException if the extension is not a
        // TUILiveListManager.
        val liveListManager = TUIRoomEngine.sharedInstance().getExtension(TUICommonDefine.ExtensionType.LIVE_LIST_MANAGER) as TUILiveListManager
        // The preview renders into the mix stream layer's video view, so that layer must already
        // be assigned.
        liveListManager.startPreloadVideoStream(roomId, isMuteAudio, layoutMixStreamLayer.getTUIVideoView(), callback)
    }

    fun stopPreviewLiveStream(roomId: String) {
        val liveListManager = TUIRoomEngine.sharedInstance().getExtension(TUICommonDefine.ExtensionType.LIVE_LIST_MANAGER) as TUILiveListManager
        liveListManager.stopPreloadVideoStream(roomId)
    }

    inner class LeaveRoomListenerImpl: RoomLeaveListener() {
        override fun onWillLeaveRoom(liveID: String) {
            logger.sendLog(0, "oid:$oid, onWillLeaveRoomInternal liveCoreView-liveId:${this@LiveCoreView.liveID},leaveRoom-liveID:$liveID")
            // Leave events for any other live ID are ignored, so views showing other rooms keep
            // their state.
            if (liveID == this@LiveCoreView.liveID) {
                // The room observer is removed before the video views are released, so it stops
                // receiving room events during teardown.
                liveCoreViewImplObserver?.let{ TUIRoomEngine.sharedInstance().removeObserver(it) }
                liveCoreViewImplObserver = null
                releaseVideoViews()
                // Resetting the last seat layout means the next layout is handled as new rather
                // than compared with the stale one.
                lastSeatLayout = null
                layoutMultiStreamLayer.removeAllViews()
                layoutBackgroundWidgetsLayer.removeAllViews()
                layoutForegroundWidgetsLayer.removeAllViews()
                layoutBattleWidgetsLayerLayer.removeAllViews()
                // The maps are cleared after the layers are emptied, so no entry is left pointing
                // to a view that has been removed.
                backgroundViewMap.clear()
                videoPlaceHolderMap.clear()
                tuiVideoViewMap.clear()
                foregroundViewMap.clear()
            }
        }
    }

    inner class BattleListenerImpl: BattleListener() {
        override fun onBattleStarted(battleInfo: BattleInfo, inviter: SeatUserInfo, invitees: List<SeatUserInfo>) {
            // Battle start handling is delegated with only the inviter and the invitees;
            // battleInfo is not passed on.
            onBattleStart(inviter, invitees)
        }

        override fun onBattleEnded(battleInfo: BattleInfo, reason: BattleEndedReason?) {
            // The flag is reset on every battle end, even when the reason is null.
            isBattleStartedWaitingSEI = false
        }
    }
}
