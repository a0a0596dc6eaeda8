package uts.sdk.modules.tuikitAtomicX.kotlin

import android.content.Context
import android.widget.FrameLayout

import io.trtc.tuikit.atomicxcore.api.view.CoreViewType
import io.trtc.tuikit.atomicxcore.api.view.LiveCoreView

/**
 * The view of LiveCoreViewComponent: a FrameLayout filled by the own LiveCoreView, which plays
 * ("PLAY_VIEW") or pushes ("PUSH_VIEW") the live given by updateRenderView. The view type is fixed
 * when a LiveCoreView is made, so a new type makes a new LiveCoreView for the same live. The PiP
 * user and frame-intercept flag ("1" / "0") are kept for picture-in-picture.
 */
class LiveRenderView(context: Context) : FrameLayout(context) {
    private var viewType = CoreViewType.PLAY_VIEW
    private var liveID = ""
    /**
     * Declared after viewType, which newCoreView reads while the view is constructed.
     */
    private var coreView = newCoreView()

    var pipUserId = ""
        private set
    var pipInterceptEnabled = false
        private set

    private fun newCoreView() = LiveCoreView(context, null, 0, viewType).also {
        addView(it, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    fun updateViewType(type: String) {
        val newType = if (type == "PUSH_VIEW") CoreViewType.PUSH_VIEW else CoreViewType.PLAY_VIEW
        // An unchanged type keeps the current view and what it plays.
        if (newType == viewType) return
        viewType = newType
        removeView(coreView)
        coreView = newCoreView()
        // The new view gets the live the old one showed.
        coreView.setLiveID(liveID)
    }

    fun updateRenderView(liveID: String) {
        this.liveID = liveID
        coreView.setLiveID(liveID)
    }

    fun updatePiPUserId(userId: String) {
        pipUserId = userId
    }

    fun updatePiPInterceptEnabled(enabled: String) {
        // Any value other than "1" turns it off.
        pipInterceptEnabled = enabled == "1"
    }
}
