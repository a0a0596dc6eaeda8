package io.trtc.tuikit.atomicxcore.api.live.deprecated

import android.content.Context
import android.graphics.Bitmap
import android.util.AttributeSet
import androidx.constraintlayout.widget.ConstraintLayout
import com.tencent.cloud.tuikit.engine.extension.TUILiveConnectionManager
import com.tencent.cloud.tuikit.engine.extension.TUILiveListManager
import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine
import io.trtc.tuikit.atomicxcore.api.device.DeviceStore
import io.trtc.tuikit.atomicxcore.api.live.CoHostLayoutTemplate
import io.trtc.tuikit.atomicxcore.api.live.CoHostStore
import io.trtc.tuikit.atomicxcore.api.live.LiveListStore
import io.trtc.tuikit.atomicxcore.impl.view.live.ActionCallbackAdapter
import io.trtc.tuikit.atomicxcore.impl.view.live.BattleObserverMatcher
import io.trtc.tuikit.atomicxcore.impl.view.live.ConnectionObserverMatcher
import io.trtc.tuikit.atomicxcore.impl.view.live.ConnectionRequestResultHandler
import io.trtc.tuikit.atomicxcore.impl.view.live.LiveCoreViewImplObserver
import io.trtc.tuikit.atomicxcore.impl.view.live.LiveStateSynchronizer
import io.trtc.tuikit.atomicxcore.impl.view.live.StopLiveCallbackAdapter
import java.lang.ref.WeakReference
import io.trtc.tuikit.atomicxcore.impl.view.live.joinLive as joinLiveInternal
import io.trtc.tuikit.atomicxcore.impl.view.live.startLive as startLiveInternal

/**
 * The deprecated (v1) API of LiveCoreView: starts or joins a live by the engine's LiveInfo, opens
 * the camera and microphone, requests co-host connections, and shows the live's state as LiveData
 * ([getCoreState]) and its connection and battle events to observers.
 */
open class LiveCoreViewDeprecated(context: Context, attrs: AttributeSet?, defStyleAttr: Int) :
    ConstraintLayout(context, attrs, defStyleAttr) {

    /** Internal, so no JVM setLiveID of its own clashes with LiveCoreView.setLiveID. */
    internal var liveID: String = ""

    /**
     * getCoreState reads its LiveData from this synchronizer.
     */
    internal val coreStateProvider = LiveStateSynchronizer()

    /**
     * The observer holds this view only through a weak reference, so it does not keep the view
     * alive.
     */
    internal val callbackHandler = LiveCoreViewImplObserver().also { it.viewRef = WeakReference(this) }

    /** The local video's mute images, while alone on the seats (big) and with guests (small). */
    var bigPlaceholderBitmap: Bitmap? = null
    var smallPlaceholderBitmap: Bitmap? = null

    /** Whether an accepted seat application opens the camera and microphone (and a kick off the seat closes them). */
    var coGuestAutoOpenCamera = false
    var coGuestAutoOpenMicrophone = false

    fun getCoreState(): LiveCoreViewDefine.CoreState = coreStateProvider.roomState

    fun startLive(liveInfo: TUILiveListManager.LiveInfo, callback: TUILiveListManager.LiveInfoCallback?) =
        startLiveInternal(liveInfo, callback)

    fun joinLive(roomId: String, callback: TUILiveListManager.LiveInfoCallback?) = joinLiveInternal(roomId, callback)

    fun stopLive(callback: TUILiveListManager.StopLiveCallback?) {
        // Observers hear that the live stopped before the store ends it, whatever the store
        // answers.
        callbackHandler.onLiveStopped(liveID)
        LiveListStore.shared().endLive(StopLiveCallbackAdapter(callback))
    }

    fun leaveLive(callback: TUIRoomDefine.ActionCallback?) {
        // As in stopLive, observers hear of the stop before the store is asked to leave.
        callbackHandler.onLiveStopped(liveID)
        LiveListStore.shared().leaveLive(ActionCallbackAdapter(callback))
    }

    fun startCamera(useFrontCamera: Boolean, callback: TUIRoomDefine.ActionCallback?) =
        DeviceStore.shared().openLocalCamera(useFrontCamera, ActionCallbackAdapter(callback))

    fun stopCamera() = DeviceStore.shared().closeLocalCamera()

    fun startMicrophone(callback: TUIRoomDefine.ActionCallback?) =
        DeviceStore.shared().openLocalMicrophone(ActionCallbackAdapter(callback))

    fun stopMicrophone() = DeviceStore.shared().closeLocalMicrophone()

    /** Asks the host of roomId to connect, in the layout set by [setCoHostTemplateId]. */
    fun requestCrossRoomConnection(
        roomId: String,
        timeout: Int,
        callback: TUILiveConnectionManager.ConnectionRequestCallback?
    ) = CoHostStore.create(liveID).requestHostConnection(
        roomId, CoHostLayoutTemplate.parse(coHostTemplateId), timeout, "",
        ConnectionRequestResultHandler(roomId, callback)
    )

    fun addConnectionObserver(observer: LiveCoreViewDefine.ConnectionObserver) {
        // Observers are held weakly, so one that nothing else references may be collected and then
        // gets no events.
        callbackHandler.connectionObservers.add(WeakReference(observer))
    }

    fun removeConnectionObserver(observer: LiveCoreViewDefine.ConnectionObserver) {
        // ConnectionObserverMatcher decides which weak references match the given observer.
        callbackHandler.connectionObservers.removeIf(ConnectionObserverMatcher(observer))
    }

    fun addBattleObserver(observer: LiveCoreViewDefine.BattleObserver) {
        callbackHandler.battleObservers.add(WeakReference(observer))
    }

    fun removeBattleObserver(observer: LiveCoreViewDefine.BattleObserver) {
        callbackHandler.battleObservers.removeIf(BattleObserverMatcher(observer))
    }

    companion object {
        /**
         * Shared by every view. It is read when a request is made, so a change applies to every
         * later request from any view. The default is HOST_DYNAMIC_GRID.
         */
        internal var coHostTemplateId = CoHostLayoutTemplate.HOST_DYNAMIC_GRID.value

        @JvmStatic
        fun setCoHostTemplateId(templateId: Int) {
            coHostTemplateId = templateId
        }
    }
}
