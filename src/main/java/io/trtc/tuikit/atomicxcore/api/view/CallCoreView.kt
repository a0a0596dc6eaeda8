package io.trtc.tuikit.atomicxcore.api.view

import android.content.Context
import android.util.AttributeSet
import androidx.constraintlayout.widget.ConstraintLayout
import io.trtc.tuikit.atomicxcore.api.call.CallStore
import io.trtc.tuikit.atomicxcore.api.device.DeviceFocusOwner
import io.trtc.tuikit.atomicxcore.api.device.DeviceStore
import io.trtc.tuikit.atomicxcore.api.device.NetworkQuality
import io.trtc.tuikit.atomicxcore.impl.common.TuikitLogger
import io.trtc.tuikit.atomicxcore.impl.view.call.float_.CallFloatView
import io.trtc.tuikit.atomicxcore.impl.view.call.grid.CallGridView
import io.trtc.tuikit.atomicxcore.impl.view.call.pip.CallPipView

/**
 * CallCoreView is a view class that provides functionality for call display, allowing you to
 * switch layouts and set participant avatars, the waiting animation and status icons.
 * This class integrates with the Call system to provide a complete call experience.
 * @note All methods of this class must be called on the UI thread (main thread)
 */
class CallCoreView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    internal val logger: TuikitLogger = LogFactory.createLogger("CallCoreView", "file", "AtomicXCore-Call", "CallCoreView")

    internal var callFloatView: CallFloatView? = null
    internal var callGridView: CallGridView? = null
    internal var callPipView: CallPipView? = null

    /**
     * Null until init picks a layout; setLayoutTemplate compares against it to skip rebuilding the
     * layout already shown.
     */
    internal var currentLayoutTemplate: CallLayoutTemplate? = null

    /**
     * Cached so a layout built later by setLayoutTemplate gets the same avatars, icons and
     * animation as the one shown when they were set.
     */
    internal var avatarsPath: Map<String, String> = emptyMap()
    internal var waitingAnimationPath: String = ""
    internal var volumeLevelIconPath: Map<VolumeLevel, String> = emptyMap()
    internal var networkQualityIconPath: Map<NetworkQuality, String> = emptyMap()

    init {
        val callInfo = CallInfoProvider.getActiveCall(CallStore.Companion)
        val inviterId = callInfo.inviterId
        val inviteeIds = callInfo.inviteeIds
        // Log levels: 0 normal, 1 warning, 2 error
        logger.sendLog(0, "init callCoreView: inviterId=$inviterId, inviteeIds=$inviteeIds, mediaType=${callInfo.mediaType}")
        // Takes device focus for the call as soon as the view exists, before any layout is
        // attached.
        DeviceStore.shared().setFocus(DeviceFocusOwner.CALL)
        val layoutParams = ConstraintLayout.LayoutParams(
            ConstraintLayout.LayoutParams.MATCH_PARENT,
            ConstraintLayout.LayoutParams.MATCH_PARENT
        )
        // Two or more invitees start in Grid, one or none in Float; this matches the rule
        // setLayoutTemplate enforces for Float.
        if (inviteeIds.size > 1) {
            callGridView = CallGridView(getContext())
            addView(callGridView, layoutParams)
            currentLayoutTemplate = CallLayoutTemplate.Grid
        } else {
            callFloatView = CallFloatView(getContext())
            addView(callFloatView, layoutParams)
            currentLayoutTemplate = CallLayoutTemplate.Float
        }
    }

    /**
     * Sets participant's avatar images by file paths.
     *
     * @param avatars Map from participant userID to avatar image file path
     * @note Best practice is to set this immediately after initialization.
     *
     * @sample
     * ```kotlin
     *   callCoreView.setParticipantAvatars(mapOf("user1" to "/path/to/avatar1.png", "user2" to "/path/to/avatar2.png"))
     * ```
     */
    fun setParticipantAvatars(avatars: Map<String, String>) {
        this.avatarsPath = avatars
        // Every view that exists gets the avatars, including ones detached by an earlier layout
        // switch, since the references are never cleared.
        callFloatView?.setParticipantsAvatar(avatars)
        callGridView?.setParticipantsAvatar(avatars)
        callPipView?.setParticipantsAvatar(avatars)
    }

    /**
     * Sets the waiting animation by file path.
     *
     * @param path Animation file path
     * @note Best practice is to set this immediately after initialization.
     *
     * @sample
     * ```kotlin
     *   callCoreView.setWaitingAnimation("/path/to/waiting_animation.json")
     * ```
     */
    fun setWaitingAnimation(path: String) {
        this.waitingAnimationPath = path
        // Only the grid shows the waiting animation; other layouts get nothing here and none at
        // rebuild.
        callGridView?.setWaitingAnimation(path)
    }

    /**
     * Sets volume level icons by file paths.
     *
     * @param icons Map from volume level to icon file path
     * @note Best practice is to set this immediately after initialization.
     */
    fun setVolumeLevelIcons(icons: Map<VolumeLevel, String>) {
        volumeLevelIconPath = icons
        // The float layout takes no volume or network icons, so only pip and grid receive them.
        callPipView?.setVolumeLevelIcons(icons)
        callGridView?.setVolumeLevelIcons(icons)
    }

    /**
     * Sets network quality indicator icons by file paths.
     *
     * @param icons Map from network quality level to icon file path
     * @note Best practice is to set this immediately after initialization.
     */
    fun setNetworkQualityIcons(icons: Map<NetworkQuality, String>) {
        this.networkQualityIconPath = icons
        callPipView?.setNetworkQualityIcons(icons)
        callGridView?.setNetworkQualityIcons(icons)
    }

    /**
     * Switches between different layout templates (Float, PIP, Grid).
     *
     * @param template Target layout template
     * @note If the target layout is already the current layout, this method will be ignored.
     *
     * @sample
     * ```kotlin
     *   callCoreView.setLayoutTemplate(CallLayoutTemplate.Grid)
     *   callCoreView.setLayoutTemplate(CallLayoutTemplate.Pip)
     * ```
     */
    fun setLayoutTemplate(template: CallLayoutTemplate) {
        logger.sendLog(0, "setLayoutTemplate layout=$template")
        val layoutParams = ConstraintLayout.LayoutParams(
            ConstraintLayout.LayoutParams.MATCH_PARENT,
            ConstraintLayout.LayoutParams.MATCH_PARENT
        )
        // Read fresh on each call, so the Float check follows the current invitee list, not the
        // one seen at init.
        val inviteeCount = CallInfoProvider.getActiveCall(CallStore.Companion).inviteeIds.size
        // When more than one participant is invited, Float layout is not allowed.
        if (template == CallLayoutTemplate.Float && inviteeCount > 1) {
            logger.sendLog(2, "setLayoutTemplate fail. The Float layout type only supports a single invited participant.")
            return
        }
        if (currentLayoutTemplate == template) {
            logger.sendLog(1, "setLayoutTemplate ignored, layout=$template already attached")
            return
        }
        // Drops whatever layout is attached; its field keeps the old view, and the branch below
        // replaces only the field for the chosen template.
        removeAllViews()

        when (template) {
            CallLayoutTemplate.Float -> {
                // Each switch builds a new view instead of reusing the old one, so cached paths
                // are applied again below.
                callFloatView = CallFloatView(getContext())
                callFloatView?.setParticipantsAvatar(avatarsPath)
                // Configured before being added, so the view is attached with its avatars already
                // set.
                addView(callFloatView, layoutParams)
                currentLayoutTemplate = CallLayoutTemplate.Float
            }
            CallLayoutTemplate.Pip -> {
                callPipView = CallPipView(getContext())
                callPipView?.setParticipantsAvatar(avatarsPath)
                callPipView?.setVolumeLevelIcons(volumeLevelIconPath)
                callPipView?.setNetworkQualityIcons(networkQualityIconPath)
                addView(callPipView, layoutParams)
                currentLayoutTemplate = CallLayoutTemplate.Pip
            }
            CallLayoutTemplate.Grid -> {
                callGridView = CallGridView(getContext())
                callGridView?.setWaitingAnimation(waitingAnimationPath)
                callGridView?.setParticipantsAvatar(avatarsPath)
                callGridView?.setVolumeLevelIcons(volumeLevelIconPath)
                callGridView?.setNetworkQualityIcons(networkQualityIconPath)
                addView(callGridView, layoutParams)
                currentLayoutTemplate = CallLayoutTemplate.Grid
            }
        }
    }
}
