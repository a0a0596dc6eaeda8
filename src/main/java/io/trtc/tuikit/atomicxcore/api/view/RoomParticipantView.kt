/*
 * Shows one room participant's camera or screen-share video inside a FrameLayout that wraps a
 * TUIVideoView. The public setters store the stream type, participant, fill mode and active flag
 * in internal fields. They hand work to impl-package helpers only when isStreamReady returns true.
 * Changing owner or type, deactivating, or detaching first releases current playback through
 * refreshPlayback. Touch events go to handleScreenTouch, and the pressed-point, distance and click
 * fields are internal, so those helpers can read and write them.
 */
package io.trtc.tuikit.atomicxcore.api.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import com.tencent.cloud.tuikit.engine.common.TUIVideoView
import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine
import io.trtc.tuikit.atomicxcore.api.room.RoomParticipant
import io.trtc.tuikit.atomicxcore.impl.view.room.VideoStreamManager
import io.trtc.tuikit.atomicxcore.impl.view.room.applyRenderParams
import io.trtc.tuikit.atomicxcore.impl.view.room.handleScreenTouch
import io.trtc.tuikit.atomicxcore.impl.view.room.initInternal
import io.trtc.tuikit.atomicxcore.impl.view.room.isStreamReady
import io.trtc.tuikit.atomicxcore.impl.view.room.refreshPlayback
import io.trtc.tuikit.atomicxcore.impl.view.room.updateVideoStream

class RoomParticipantView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), View.OnTouchListener {
    internal val log = LogFactory.createLogger("RoomParticipantView", "file", "AtomicXCore-Room", "RoomParticipantView")
    /**
     * Captured once from hashCode() when the view is constructed.
     */
    internal val oid = hashCode()
    /**
     * Created from the application context rather than the view's own context.
     */
    internal val videoView = TUIVideoView(context.applicationContext)
    
    internal var participant: RoomParticipant? = null
    internal var streamType: VideoStreamType? = null
    internal var fillMode: FillMode? = null
    /**
     * Starts false; setActive(true) is the call that resumes rendering of an already bound stream.
     */
    internal var isActive = false
    
    internal var clickListener: OnClickListener? = null
    /**
     * Null unless a helper assigns it; once set, it is re-posted on every requestLayout call.
     */
    internal var measureLayoutRunnable: Runnable? = null
    
    internal var pressedPoint1X = 0f
    internal var pressedPoint1Y = 0f
    internal var pressedPoint2X = 0f
    internal var pressedPoint2Y = 0f
    internal var touchDownPointX = 0f
    internal var touchDownPointY = 0f
    internal var isClickAction = false
    internal var distBeforeMove = 0.0
    internal var distAfterMove = 0.0
    
    init {
        // Runs before the touch listener is registered.
        initInternal()
        
        setOnTouchListener(this)
    }
    
    fun init(streamType: VideoStreamType, participant: RoomParticipant) {
        this.streamType = streamType
        this.participant = participant
        // When not ready, the values are only stored, and a later setter such as setActive(true)
        // starts playback.
        if (isStreamReady()) {
            updateVideoStream(streamType, participant)
        }
    }

    override fun onTouch(view: View, event: MotionEvent): Boolean {
        return handleScreenTouch(view, event)
    }
    
    override fun setOnClickListener(listener: OnClickListener?) {
        super.setOnClickListener(listener)
        // The listener is also kept in clickListener, where the touch path can reach it; passing
        // null clears both.
        this.clickListener = listener
    }

    override fun requestLayout() {
        super.requestLayout()
        // post queues the runnable on the UI message queue, so it runs after the current call
        // returns.
        measureLayoutRunnable?.let { post(it) }
    }

    /**
     * Set rendering fill mode.
     *
     * @param fillMode Fill mode
     */
    fun setFillMode(fillMode: FillMode) {
        // When not ready, the mode stays in this field for later use.
        this.fillMode = fillMode
        if (isStreamReady()) {
            applyRenderParams(streamType!!, participant!!, fillMode)
        }
    }
    
    /**
     * Switch stream owner while keeping stream type.
     */
    fun updateParticipant(participant: RoomParticipant) {
        // The previous owner's stream is released first, so the view plays one stream only.
        if (participant.userID != this.participant?.userID) refreshPlayback()
        // With an unchanged userID, for example "a" to "a", nothing is released and the stream is
        // updated in place.
        this.participant = participant
        if (isStreamReady()) {
            updateVideoStream(streamType!!, participant)
        }
    }
    
    /**
     * Switch stream type while keeping owner.
     */
    fun updateStreamType(streamType: VideoStreamType) {
        // The stream of the previous type is released first, as in updateParticipant.
        if (streamType != this.streamType) refreshPlayback()
        this.streamType = streamType
        if (isStreamReady()) {
            updateVideoStream(streamType, participant!!)
        }
    }
    
    /**
     * Enable/disable rendering.
     *
     * When [isActive] is true, rendering resumes if participant and stream type are already bound.
     */
    fun setActive(isActive: Boolean) {
        this.isActive = isActive
        if (!isActive) {
            // Participant and stream type are kept, so a later setActive(true) can restart the
            // same stream.
            refreshPlayback()
        } else {
            if (isStreamReady()) {
                updateVideoStream(streamType!!, participant!!)
            }
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Changes to height alone return here.
        if (w == oldw) return
        if (!isStreamReady()) return

        val uid = participant?.userID ?: return
        val mgr = VideoStreamManager.instance
        val sv = videoView
        val exist = mgr.streamInfos[uid]
        if (exist != null) {
            // Small views switch to the low stream once five or more views are playing.
            val needQuality = if (mgr.cameraUserIds.size >= 5 && sv.width <= 960) {
                TUIRoomDefine.VideoStreamType.CAMERA_STREAM_LOW
            } else {
                TUIRoomDefine.VideoStreamType.CAMERA_STREAM
            }
            if (needQuality != exist.streamType) {
                // Only the user ID and videoView are passed; needQuality itself is not handed on.
                VideoStreamManager.instance.startPlayCameraStream(uid, videoView)
            }
        }
    }

    override fun onDetachedFromWindow() {
        // Playback is released before the superclass detach logic runs.
        refreshPlayback()
        super.onDetachedFromWindow()
    }
}
