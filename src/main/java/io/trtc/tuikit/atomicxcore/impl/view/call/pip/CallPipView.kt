/*
 * Shows one call participant's video inside a floating picture-in-picture window, with an
 * elapsed-time label over its bottom edge. On attach the view renders once from the current
 * CallStore state. It then collects the active call, self info and speaker volumes flows, and each
 * emission re-runs updateView, plus updateCallDuration for the active call. updateView chooses
 * whose video to show and stores that id in currentUserId. showVideo builds a new
 * CallParticipantView only when that id differs from the one on screen, and detaching cancels the
 * collectors and drops the video view.
 */
package io.trtc.tuikit.atomicxcore.impl.view.call.pip

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import io.trtc.tuikit.atomicxcore.api.call.CallMediaType
import io.trtc.tuikit.atomicxcore.api.call.CallParticipantStatus
import io.trtc.tuikit.atomicxcore.api.call.CallStore
import io.trtc.tuikit.atomicxcore.api.device.NetworkQuality
import io.trtc.tuikit.atomicxcore.api.view.LogFactory
import io.trtc.tuikit.atomicxcore.api.view.VolumeLevel
import io.trtc.tuikit.atomicxcore.impl.view.call.CallParticipantView

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.supervisorScope

/**
 * CallPipView - 画中画悬浮窗播放器视图
 *
 * 内部使用 CallParticipantView 作为视频播放器，并显示通话时长。
 */
@SuppressLint("ViewConstructor")
class CallPipView(context: Context) : ConstraintLayout(context) {
    private val logger = LogFactory.createLogger(
        "CallPipView",
        "file",
        "AtomicXCore-Call",
        "CallPipView"
    )
    companion object {
        private const val DEFAULT_VALUE = 0
    }

    private val appContext: Context = context.applicationContext
    private val videoContainer: FrameLayout
    /**
     * Null until showVideo first runs and again after removeVideoView; its participantId is
     * compared with currentUserId so the same participant is not rebuilt.
     */
    private var videoView: CallParticipantView? = null
    /**
     * Parent job of the three collectors started in onAttachedToWindow; cancelling it in
     * onDetachedFromWindow stops all of them together.
     */
    private var observeJob: Job? = null
    /**
     * Id of the participant whose video should be shown; the multi-party branch of updateView
     * seeds it with the local user's id while it is still empty, then switches it to loud
     * speakers.
     */
    private var currentUserId: String = ""
    private val callDurationText: TextView

    /**
     * 参与者头像映射表（userId -> 头像URL）
     */
    private var participantAvatars: Map<String, String> = emptyMap()

    /**
     * 音量等级图标
     */
    private var volumeLevelIcons: Map<VolumeLevel, String> = emptyMap()

    /**
     * 网络质量图标
     */
    private var networkQualityIcons: Map<NetworkQuality, String> = emptyMap()

    init {
        // 透明背景
        val constraintLayout = ConstraintLayout(appContext).apply {
            setBackgroundColor(Color.TRANSPARENT)
            // The inner layout is pinned to all four sides, so the video container and the
            // duration label are placed relative to the whole floating window.
            val lp = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT).apply {
                topToTop = LayoutParams.PARENT_ID
                bottomToBottom = LayoutParams.PARENT_ID
                startToStart = LayoutParams.PARENT_ID
                endToEnd = LayoutParams.PARENT_ID
            }
            this@CallPipView.addView(this, lp)
        }

        // 视频容器 — 占据整个视图
        videoContainer = FrameLayout(appContext).apply {
            val lp = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
            constraintLayout.addView(this, lp)
        }

        callDurationText = TextView(appContext).apply {
            gravity = Gravity.CENTER
            setTextColor(Color.WHITE)
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
        }
        val callDurationTextLayoutParams = LayoutParams(
            LayoutParams.WRAP_CONTENT,
            LayoutParams.WRAP_CONTENT
        ).apply {
            // Converts 6dp to pixels with rounding: at density 2.0 this is 6 * 2 + 0.5 = 12.5,
            // truncated to a 12 px bottom margin.
            bottomMargin = (6 * appContext.resources.displayMetrics.density + 0.5f).toInt()
            bottomToBottom = LayoutParams.PARENT_ID
            startToStart = LayoutParams.PARENT_ID
            endToEnd = LayoutParams.PARENT_ID
        }
        constraintLayout.addView(callDurationText, callDurationTextLayoutParams)
    }

    /**
     * The map is stored as well as forwarded because showVideo creates a new participant view on
     * every switch and re-applies it; the two icon setters below work the same way.
     */
    fun setParticipantsAvatar(avatars: Map<String, String>) {
        participantAvatars = avatars
        videoView?.setParticipantsAvatar(avatars)
    }

    fun setVolumeLevelIcons(icons: Map<VolumeLevel, String>) {
        volumeLevelIcons = icons
        videoView?.setVolumeLevelIcons(icons)
    }

    fun setNetworkQualityIcons(icons: Map<NetworkQuality, String>) {
        networkQualityIcons = icons
        videoView?.setNetworkQualityIcons(icons)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Rendering once before collecting shows the current call state right away instead of
        // waiting for the first emission.
        updateView()
        updateCallDuration()
        observeJob = CoroutineScope(Dispatchers.Main).launch {
            // supervisorScope keeps one failing collector from cancelling the other two.
            supervisorScope {
                launch { collectActiveCall() }
                launch { collectSelfInfo() }
                launch { collectSpeakerVolumes() }
            }
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Stops reacting to CallStore and releases the video view; a later attach creates a new
        // scope with fresh collectors.
        observeJob?.cancel()
        removeVideoView()
    }

    internal suspend fun collectActiveCall() {
        CallStore.shared.observerState.activeCall.collect {
            updateView()
            // activeCall also carries the duration ticking every second.
            updateCallDuration()
        }
    }

    /**
     * Re-renders when the local user's status changes, for example from Waiting to Accept, which
     * changes both the chosen participant and the label visibility.
     */
    internal suspend fun collectSelfInfo() {
        CallStore.shared.observerState.selfInfo.collect {
            updateView()
        }
    }

    /**
     * Volume changes only have an effect in the multi-party branch of updateView, where they
     * decide which speaker is shown.
     */
    internal suspend fun collectSpeakerVolumes() {
        CallStore.shared.observerState.speakerVolumes.collect {
            updateView()
        }
    }

    fun updateView() {
        val selfInfo = CallStore.shared.observerState.selfInfo.value.copy()
        logger.info("updateView self status=${selfInfo.status}")
        // With status None the method returns before touching anything, so the previous video and
        // label stay as they were.
        if (selfInfo.status == CallParticipantStatus.None) return
        // The label is hidden while the local user is Waiting and shown for every other status.
        callDurationText.visibility = if (selfInfo.status == CallParticipantStatus.Waiting) GONE else VISIBLE
        val activeCall = CallStore.shared.observerState.activeCall.value
        val callInfo = CallStore.shared.observerState.activeCall.value
        // More than one invitee or a non-empty chat group id is treated as a multi-party call;
        // otherwise the call is handled as one-to-one.
        if (activeCall.inviteeIds.size > 1 || callInfo.chatGroupId.isNotEmpty()) {
            val user = CallStore.shared.observerState.selfInfo.value
            if (currentUserId == "") {
                currentUserId = user.id
            }
            // Until someone speaks, the multi-party window shows the local user's own video.
            if (videoView == null) {
                showVideo()
            }
            // 切换到第一个正在说话的参与者
            CallStore.shared.observerState.speakerVolumes.value.forEach { (uid, volume) ->
                if (volume > 10) {
                    // The loop stops at the first participant with a volume above 10; if that
                    // participant is already shown, nothing changes. When two are loud, the one
                    // the map yields first wins.
                    if (uid == currentUserId) {
                        return
                    } else {
                        currentUserId = uid
                        showVideo()
                        return
                    }
                }
            }
        } else {
            val selfInfo = CallStore.shared.observerState.selfInfo.value
            val inviteeIds = callInfo.inviteeIds
            val mediaType = callInfo.mediaType
            // With no invitee there is no other party to pick, so the view is left unchanged after
            // logging.
            if (inviteeIds.isEmpty()) {
                logger.error("inviteeIds is empty")
                return
            }
            // Finds the other side of a one-to-one call: if the local user is the first invitee,
            // the other side is the inviter; otherwise it is the first invitee.
            val anotherId = if (selfInfo.id == callInfo.inviteeIds.first()) {
                callInfo.inviterId
            } else {
                callInfo.inviteeIds.first()
            }
            // After the call is accepted, the window shows the remote party.
            if (selfInfo.status == CallParticipantStatus.Accept) {
                currentUserId = anotherId
                showVideo()
                return
            }
            if (selfInfo.status == CallParticipantStatus.Waiting) {
                // While waiting, a video call previews the local user and an audio call shows the
                // remote party.
                currentUserId = if (mediaType == CallMediaType.Video) {
                    selfInfo.id
                } else {
                    anotherId
                }
                showVideo()
            }
        }
    }

    private fun showVideo() {
        logger.info("show video, userId=${currentUserId}")
        // Returns early when the requested participant is already displayed, so frequent
        // updateView calls do not rebuild the view.
        if (currentUserId == videoView?.participantId) {
            return
        }
        // The old view is removed before the new one is added, so the container never holds more
        // than one participant view.
        removeVideoView()
        videoView = CallParticipantView(appContext, participantId = currentUserId)
        videoView?.setAvatarSize(
            (40 * appContext.resources.displayMetrics.density + 0.5f).toInt(),
            (40 * appContext.resources.displayMetrics.density + 0.5f).toInt(),
            12f
        )
        videoView?.setParticipantsAvatar(participantAvatars)
        videoView?.setNetworkQualityIcons(networkQualityIcons)
        videoView?.setVolumeLevelIcons(volumeLevelIcons)
        videoContainer.addView(videoView)
        videoContainer.visibility = VISIBLE
    }

    private fun removeVideoView() {
        videoView?.let {
            val parent = it.parent
            if (parent is ViewGroup) {
                parent.removeView(it)
            }
            it.removeAllViews()
        }
        videoContainer.removeAllViews()
        videoView = null
    }

    /**
     * Runs on attach and on every activeCall emission, so the label follows the ticking duration.
     */
    fun updateCallDuration() {
        val selfInfo = CallStore.shared.observerState.selfInfo.value
        val callInfo = CallStore.shared.observerState.activeCall.value
        val callDuration = callInfo.duration
        // The label text is written only for an accepted call; for any other status it keeps its
        // previous text.
        if (selfInfo.status == CallParticipantStatus.Accept ) {
            // The duration is split into seconds, minutes and hours, each padded to two digits:
            // 3725 gives second 5, min 62, minuteOfHour 2 and hour 1, so the text is 01:02:05.
            val second = callDuration.toInt() % 60
            val min = callDuration.toInt() / 60
            if (min > 0) {
                val minuteOfHour = min % 60
                val hour = min / 60
                if (hour > 0) {
                    callDurationText.text = "${if (hour >= 10) "$hour" else "0$hour"}:${if (minuteOfHour >= 10) "$minuteOfHour" else "0$minuteOfHour"}:${if (second >= 10) "$second" else "0$second"}"
                } else {
                    // Under an hour only minutes and seconds are shown, so 125 gives 02:05.
                    callDurationText.text = "${if (minuteOfHour >= 10) "$minuteOfHour" else "0$minuteOfHour"}:${if (second >= 10) "$second" else "0$second"}"
                }
            } else {
                // Under a minute the minutes part is fixed at 00, so 45 gives 00:45.
                callDurationText.text = "00:${if (second >= 10) "$second" else "0$second"}"
            }
        }
    }
}
