/*
 * Shows one call participant as a tile of stacked layers: a full-size background, a video surface,
 * an avatar, a centered waiting image, and a bottom-left row holding the name, the audio icon and
 * the network icon. On attach, the tile binds its video surface to the call engine, as the local
 * view for the signed-in user and as a remote stream for anyone else. It then asks for friend info
 * and starts main-thread coroutines that pass device and call store flows to collector objects.
 * refreshParticipantState, updateAvatarVisibility and updateBackground decide what is visible only
 * from participantInfo. Callers must therefore write new state into participantInfo before calling
 * them.
 */
package io.trtc.tuikit.atomicxcore.impl.view.call

import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.util.TypedValue
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.utils.widget.ImageFilterView
import androidx.constraintlayout.widget.ConstraintLayout
import com.tencent.cloud.tuikit.engine.call.TUICallEngine
import com.tencent.cloud.tuikit.engine.common.TUIVideoView
import com.tencent.cloud.tuikit.engine.impl.call.TUICallEngineJni
import com.tencent.imsdk.v2.V2TIMManager
import io.trtc.tuikit.atomicxcore.api.call.CallParticipantInfo
import io.trtc.tuikit.atomicxcore.api.call.CallParticipantStatus
import io.trtc.tuikit.atomicxcore.api.call.CallStore
import io.trtc.tuikit.atomicxcore.api.device.DeviceStatus
import io.trtc.tuikit.atomicxcore.api.device.DeviceStore
import io.trtc.tuikit.atomicxcore.api.device.NetworkQuality
import io.trtc.tuikit.atomicxcore.api.view.LogFactory
import io.trtc.tuikit.atomicxcore.api.view.VolumeLevel
import io.trtc.tuikit.atomicxcore.impl.common.TuikitLogger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlin.jvm.internal.Ref
import org.json.JSONException
import org.json.JSONObject

class CallParticipantView(context: Context, participantId: String) : FrameLayout(context) {

    internal val logger: TuikitLogger = LogFactory.createLogger("CallParticipantView", "file", "AtomicXCore-Call", "CallParticipantView")

    /**
     * Child views are built with the application context, while AvatarLoader receives the context
     * passed to the constructor.
     */
    private val appContext: Context = context.applicationContext

    private val backgroundImage = ImageView(appContext)
    private val videoView = TUIVideoView(appContext)
    private val avatarImage = ImageFilterView(appContext)
    private val waitingImage = ImageView(appContext)
    internal val textUserName = TextView(appContext)
    private val audioInputIcon = ImageView(appContext)
    internal val networkQualityImage = ImageView(appContext)

    internal val imageLoader = AvatarLoader(context)
    /**
     * Replaced on each attach and cancelled on detach. It stays null until the first attach.
     */
    private var collectionJob: Job? = null
    @JvmField
    internal val participantInfo = CallParticipantInfo()

    val participantId: String
        get() = participantInfo.id


    /**
     * Stays empty until setWaitingAnimation is called, and refreshParticipantState passes it to
     * the loader even then.
     */
    private var waitingAnimationPath: String = ""

    /**
     * Both icon maps start empty. A level with no entry hides its icon instead of loading one.
     */
    private var volumeLevelIcons: Map<VolumeLevel, String> = emptyMap()

    internal var networkQualityIcons: Map<NetworkQuality, String> = emptyMap()

    init {
        participantInfo.id = participantId
        logger.info("init view, participantId=${participantInfo.id}")
        // Children are added in drawing order, so each later layer is drawn over the earlier ones:
        // background, video, avatar, waiting image, then the name row.
        val mainFrameLayout = ConstraintLayout(appContext)
        addView(mainFrameLayout, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))

        // Setup background image
        backgroundImage.scaleType = ImageView.ScaleType.CENTER_CROP
        backgroundImage.visibility = View.GONE
        mainFrameLayout.addView(backgroundImage, ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT))
        // Setup video view
        videoView.visibility = View.GONE
        mainFrameLayout.addView(videoView, ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT))
        // Setup avatar image
        avatarImage.scaleType = ImageView.ScaleType.FIT_XY
        avatarImage.visibility = View.GONE
        // The avatar is pinned to all four parent edges, so a smaller size set later by
        // setAvatarSize stays centered.
        val avatarLayoutParams = ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT).apply {
            topToTop = ConstraintLayout.LayoutParams.PARENT_ID
            bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
            startToStart = ConstraintLayout.LayoutParams.PARENT_ID
            endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
        }
        mainFrameLayout.addView(avatarImage, avatarLayoutParams)
        // Setup waiting image
        waitingImage.visibility = View.GONE
        // For example, at a density of 2.0 the waiting image is 128 px square.
        val waitingImageSize = dpToPx(64f)
        val waitingImageLayoutParams = ConstraintLayout.LayoutParams(waitingImageSize, waitingImageSize).apply {
            topToTop = ConstraintLayout.LayoutParams.PARENT_ID
            bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
            startToStart = ConstraintLayout.LayoutParams.PARENT_ID
            endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
        }
        mainFrameLayout.addView(waitingImage, waitingImageLayoutParams)
        // Setup name text
        textUserName.id = generateViewId()
        textUserName.visibility = View.GONE
        textUserName.setBackgroundColor(Color.TRANSPARENT)
        textUserName.ellipsize = TextUtils.TruncateAt.END
        textUserName.maxLines = 1
        textUserName.setTextColor(Color.WHITE)
        textUserName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
        val nameLayoutParams = ConstraintLayout.LayoutParams(
            ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT).apply {
            val margin = dpToPx(10f)
            marginStart = margin
            bottomMargin = dpToPx(8f)
            bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
            startToStart = ConstraintLayout.LayoutParams.PARENT_ID
        }
        mainFrameLayout.addView(textUserName, nameLayoutParams)
        // Setup audio input icon
        audioInputIcon.id = generateViewId()
        audioInputIcon.visibility = View.GONE
        val iconSize = dpToPx(24f)
        val audioInputIconLayoutParams = ConstraintLayout.LayoutParams(iconSize, iconSize).apply {
            marginStart = dpToPx(4f)
            bottomMargin = dpToPx(8f)
            bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
            startToEnd = textUserName.id
        }
        mainFrameLayout.addView(audioInputIcon, audioInputIconLayoutParams)
        // Setup network quality image
        networkQualityImage.visibility = View.GONE
        val networkQualityImageLayoutParams = ConstraintLayout.LayoutParams(iconSize, iconSize).apply {
            marginStart = dpToPx(4f)
            bottomMargin = dpToPx(8f)
            bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
            startToEnd = audioInputIcon.id
        }
        mainFrameLayout.addView(networkQualityImage, networkQualityImageLayoutParams)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // An empty self id skips the video binding only. The friend-info request and the
        // collectors below still start.
        val selfUserId = CallStore.shared.observerState.selfInfo.value.id
        if (selfUserId.isEmpty()) {
            logger.error("Invalid login userId")
        } else if (selfUserId == participantInfo.id) {
            // The local surface is passed through the engine's JSON experimental API as
            // {"api":"setLocalView","params":{"videoView":<native address>}}. A JSON error is
            // logged, and the setup continues.
            try {
                val viewParams = JSONObject()
                viewParams.put("videoView", TUICallEngineJni.getJObjectAddress(videoView))
                val params = JSONObject()
                params.put("api", "setLocalView")
                params.put("params", viewParams)
                TUICallEngine.createInstance(appContext).callExperimentalAPI(params.toString())
            } catch (e: JSONException) {
                logger.error("setLocalView fail, e=${e.message}")
            }

            // The flags are seeded from the current device state, so the first refresh matches the
            // devices before any collector emits.
            participantInfo.isCameraOpened = DeviceStore.shared().deviceState.cameraStatus.value == DeviceStatus.ON
            participantInfo.isMicrophoneOpened = DeviceStore.shared().deviceState.microphoneStatus.value == DeviceStatus.ON

            logger.info("isCameraOpened = ${participantInfo.isCameraOpened}")
            refreshParticipantState()
        } else {
            TUICallEngine.createInstance(appContext).startRemoteView(participantInfo.id, videoView, PlayerCallback(this))
        }
        // ref is a mutable holder shared with FriendInfoCallback. The request carries a
        // one-element list with this participant's id.
        val ref = Ref.ObjectRef<String?>()
        val list = ArrayList<String>()
        list.add(participantInfo.id)
        V2TIMManager.getFriendshipManager().getFriendsInfo(list, FriendInfoCallback(ref, this))
        // Each observer runs in its own child coroutine, because collect on a state flow never
        // returns. The self view follows the local devices and selfInfo, any other view its entry
        // in allParticipants (launchCallJobs). Cancelling the parent job in onDetachedFromWindow
        // stops them all together.
        collectionJob = CoroutineScope(Dispatchers.Main).launch { supervisedCallJobs() }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Cancelling the parent job also cancels every child coroutine started under it.
        collectionJob?.cancel()
    }

    /**
     * The setters below only store their values. Nothing is redrawn until the next update or
     * refresh call reads them.
     */
    fun setNetworkQualityIcons(icons: Map<NetworkQuality, String>) {
        networkQualityIcons = icons
    }

    fun setVolumeLevelIcons(icons: Map<VolumeLevel, String>) {
        volumeLevelIcons = icons
    }

    fun setWaitingAnimation(path: String) {
        waitingAnimationPath = path
    }

    /**
     * Each observe method hands this view to a collector object and suspends for as long as the
     * flow keeps being collected.
     */
    internal suspend fun observeCameraStatus() {
        DeviceStore.shared().deviceState.cameraStatus.collect(CameraStatusCollector(this@CallParticipantView))
    }

    internal suspend fun observeMicrophoneStatus() {
        DeviceStore.shared().deviceState.microphoneStatus.collect(MicrophoneStatusCollector(this@CallParticipantView))
    }

    internal suspend fun observeNetworkQualities() {
        CallStore.shared.observerState.networkQualities.collect(NetworkQualityCollector(this@CallParticipantView))
    }

    internal suspend fun observeAllParticipants() {
        CallStore.shared.observerState.allParticipants.collect(AllParticipantsCollector(this@CallParticipantView))
    }

    internal suspend fun observeSelfInfo() {
        CallStore.shared.observerState.selfInfo.collect(ParticipantInfoCollector(this@CallParticipantView))
    }

    internal suspend fun observeSpeakerVolumes() {
        CallStore.shared.observerState.speakerVolumes.collect(ParticipantIdValueCollector(this@CallParticipantView))
    }

    /**
     * For the signed-in user with the microphone off, only the Mute icon is considered. Otherwise
     * the level picks the icon. Values of 10 or less hide it, 11–25 map to Low, 26–50 to Medium,
     * 51–75 to High and 76 or more to Peak. For example, 60 maps to High.
     */
    fun updateVolumeIcon(level: Int) {
        // Only the id of this snapshot is read.
        val selfInfo = CallStore.shared.observerState.selfInfo.value.copy()
        if (!participantInfo.isMicrophoneOpened && participantInfo.id == selfInfo.id) {
            val iconUrl = volumeLevelIcons[VolumeLevel.Mute]
            if (iconUrl != null) {
                imageLoader.load(audioInputIcon, iconUrl)
                audioInputIcon.visibility = View.VISIBLE
            } else {
                audioInputIcon.visibility = View.GONE
            }
            return
        }

        if (level > 10) {
            val volumeLevel = when {
                level > 75 -> VolumeLevel.Peak
                level > 50 -> VolumeLevel.High
                level > 25 -> VolumeLevel.Medium
                else -> VolumeLevel.Low
            }
            val iconUrl = volumeLevelIcons[volumeLevel]
            if (!iconUrl.isNullOrEmpty()) {
                imageLoader.load(audioInputIcon, iconUrl)
                audioInputIcon.visibility = View.VISIBLE
            } else {
                audioInputIcon.visibility = View.GONE
            }
        } else {
            audioInputIcon.visibility = View.GONE
        }
    }

    /**
     * The map is keyed by participant id. A missing entry resets avatarURL to empty, so the
     * background falls back to the color filter.
     */
    fun setParticipantsAvatar(avatars: Map<String, String>) {
        participantInfo.avatarURL = avatars[participantInfo.id] ?: ""
        updateAvatarVisibility()
        updateBackground()
    }

    /**
     * Gates the avatar together with the camera flag. In this class it is only ever set to true.
     */
    private var showAvatar = true

    /**
     * The avatar shows only while the camera is off. With an empty URL it stays visible without a
     * new load, so any image loaded earlier remains on screen.
     */
    fun updateAvatarVisibility() {
        if (!participantInfo.isCameraOpened && showAvatar) {
            if (participantInfo.avatarURL.isNotEmpty()) {
                imageLoader.load(avatarImage, participantInfo.avatarURL)
            }
            avatarImage.visibility = View.VISIBLE
        } else {
            avatarImage.visibility = View.GONE
        }
    }

    /**
     * The video surface is visible exactly when the camera flag is set. The waiting image is only
     * managed for remote participants, and the self tile's waiting image keeps whatever state it
     * had.
     */
    fun refreshParticipantState() {
        if (participantInfo.isCameraOpened) {
            videoView.visibility = View.VISIBLE
        } else {
            videoView.visibility = View.GONE
        }

        updateAvatarVisibility()
        updateBackground()

        val selfUserId = CallStore.shared.observerState.selfInfo.value.id
        if (selfUserId != participantInfo.id) {
            if (participantInfo.status == CallParticipantStatus.Waiting) {
                imageLoader.load(waitingImage, waitingAnimationPath)
                waitingImage.visibility = View.VISIBLE
            } else {
                waitingImage.visibility = View.GONE
            }
        }
    }

    /**
     * While the camera is off the background is always shown. With an avatar URL, it is loaded
     * with 25 as the loader's third argument. Without one, a fixed color filter is applied to the
     * image.
     */
    fun updateBackground() {
        if (participantInfo.isCameraOpened) {
            backgroundImage.visibility = View.GONE
            return
        }

        backgroundImage.visibility = View.VISIBLE
        if (participantInfo.avatarURL.isNotEmpty()) {
            imageLoader.load(backgroundImage, participantInfo.avatarURL, 25)
        } else {
            backgroundImage.setColorFilter(0x8022262E.toInt())
        }
    }

    /**
     * Adding 0.5 before truncation rounds to the nearest pixel. For example, 10 dp at a density of
     * 2.75 gives 27.5 + 0.5 = 28 px.
     */
    fun dpToPx(dp: Float): Int {
        val scale = appContext.resources.displayMetrics.density
        return (dp * scale + 0.5f).toInt()
    }


    /**
     * The width, height and radius are taken as pixel values. Reassigning layoutParams to itself
     * makes the view pick up the changed size. The visibility update then shows the avatar if the
     * camera is off.
     */
    fun setAvatarSize(width: Int, height: Int, radius: Float) {
        showAvatar = true
        avatarImage.layoutParams?.apply {
            this.width = width
            this.height = height
        }
        avatarImage.setRound(radius)
        avatarImage.layoutParams = avatarImage.layoutParams
        updateAvatarVisibility()
    }

    companion object {
        private const val LOG_INFO = 0
    }
}
