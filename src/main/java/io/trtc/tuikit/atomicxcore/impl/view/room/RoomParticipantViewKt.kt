/*
 * Extension functions that bind a RoomParticipantView to local or remote video through the shared
 * VideoStreamManager, and give screen-share views pinch-zoom and pan. updateVideoStream first
 * applies the fill mode. It then uses the login user ID and the participant's camera or screen
 * status to attach the local preview, or to start or stop a remote stream. refreshPlayback
 * releases whatever the view was showing. handleScreenTouch keeps gesture state in the view's own
 * fields (touch-down point, last finger positions, finger distance) between MotionEvents, so each
 * event builds on the one before it in the same gesture.
 */
package io.trtc.tuikit.atomicxcore.impl.view.room

import android.view.MotionEvent
import android.view.View
import com.tencent.trtc.TRTCCloudDef
import io.trtc.tuikit.atomicxcore.api.device.DeviceStatus
import io.trtc.tuikit.atomicxcore.api.login.LoginStore
import io.trtc.tuikit.atomicxcore.api.room.RoomParticipant
import io.trtc.tuikit.atomicxcore.api.view.FillMode
import io.trtc.tuikit.atomicxcore.api.view.RoomParticipantView
import io.trtc.tuikit.atomicxcore.api.view.VideoStreamType
import kotlin.math.abs
import kotlin.math.sqrt

/**
 * Stores a Runnable that remeasures and relays out the view at its current size, and adds
 * videoView as a child.
 */
internal fun RoomParticipantView.initInternal() {
    measureLayoutRunnable = Runnable { relayoutView() }
    addView(videoView)
}

private fun RoomParticipantView.relayoutView() {
    // EXACTLY specs at the current width and height, followed by a layout at the current bounds,
    // force a full pass without changing the view's size.
    measure(
        View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY)
    )
    layout(left, top, right, bottom)
}

/**
 * True only when a stream type and a participant are both set and isActive is true.
 */
internal fun RoomParticipantView.isStreamReady(): Boolean =
    streamType != null && participant != null && isActive

internal fun RoomParticipantView.refreshPlayback() {
    val oldUserId = participant?.userID
    val loginUserId = LoginStore.shared.loginState.loginUserInfo.value?.userID
    // Does nothing if either the login user ID or the bound participant's ID is null or empty.
    if (loginUserId.isNullOrEmpty() || oldUserId.isNullOrEmpty()) return

    // The local user's own view is detached from the local preview rather than stopping a remote
    // stream.
    if (oldUserId == loginUserId) {
        VideoStreamManager.instance.engine.setLocalVideoView(null)
        return
    }

    when (streamType) {
        VideoStreamType.CAMERA -> {
            // Passing true also clears the engine's view binding; the manager ignores the call
            // unless this view is the one it recorded for the user.
            VideoStreamManager.instance.stopPlayCameraStream(oldUserId, videoView, true)
        }
        VideoStreamType.SCREEN -> {
            VideoStreamManager.instance.stopPlayScreenShareStream(oldUserId, videoView, true)
        }
        else -> {}
    }
}

/**
 * Chooses FILL or FIT rendering and sends it to TRTC for the participant; it returns early without
 * a login user ID.
 */
internal fun applyRenderParams(type: VideoStreamType, participant: RoomParticipant, fillMode: FillMode) {
    val manager = VideoStreamManager.instance
    val userId = participant.userID
    val loginUserId = LoginStore.shared.loginState.loginUserInfo.value?.userID
    if (loginUserId.isNullOrEmpty()) {
        manager.log.sendLog(2, "Invalid login userId")
        return
    }

    val param = TRTCCloudDef.TRTCRenderParams().apply {
        this.fillMode = if (fillMode == FillMode.FILL) {
            TRTCCloudDef.TRTC_VIDEO_RENDER_MODE_FILL
        } else {
            TRTCCloudDef.TRTC_VIDEO_RENDER_MODE_FIT
        }
    }
    when {
        // The login-user check comes first, so the local participant gets local render params even
        // for a SCREEN type.
        userId == loginUserId -> manager.engine.trtcCloud.setLocalRenderParams(param)
        type == VideoStreamType.CAMERA -> {
            // Both big and small streams are set because the manager may play either the high or
            // the low camera stream, depending on how many are playing.
            manager.engine.trtcCloud.setRemoteRenderParams(userId, TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG, param)
            manager.engine.trtcCloud.setRemoteRenderParams(userId, TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_SMALL, param)
        }
        // Any other stream type matches no branch and sets nothing.
        type == VideoStreamType.SCREEN -> {
            manager.engine.trtcCloud.setRemoteRenderParams(userId, TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_SUB, param)
        }
    }
}

internal fun RoomParticipantView.updateVideoStream(type: VideoStreamType, participant: RoomParticipant) {
    val loginUserId = LoginStore.shared.loginState.loginUserInfo.value?.userID
    if (loginUserId.isNullOrEmpty()) {
        log.sendLog(2, "Invalid login userId")
        return
    }

    // A null fillMode leaves the render params as they were.
    fillMode?.let {
        applyRenderParams(type, participant, it)
    }
    if (participant.userID == loginUserId) {
        // The local user's video goes to the local preview whatever the type or the camera status.
        VideoStreamManager.instance.engine.setLocalVideoView(videoView)
        return
    }

    when (type) {
        VideoStreamType.CAMERA -> {
            if (participant.cameraStatus == DeviceStatus.ON) {
                VideoStreamManager.instance.startPlayCameraStream(participant.userID, videoView)
            } else {
                // With the camera off, false is passed, so only playback stops and the engine's
                // view binding is left in place.
                VideoStreamManager.instance.stopPlayCameraStream(participant.userID, videoView, false)
            }
        }
        VideoStreamType.SCREEN -> {
            if (participant.screenShareStatus == DeviceStatus.ON) {
                VideoStreamManager.instance.startPlayScreenShareStream(participant.userID, videoView)
            } else {
                VideoStreamManager.instance.stopPlayScreenShareStream(participant.userID, videoView, false)
            }
        }
        else -> {}
    }
}

internal fun RoomParticipantView.handleScreenTouch(view: View, event: MotionEvent): Boolean {
    // Returns false for non-screen views so the event can go elsewhere; for screen views every
    // event is consumed.
    if (streamType != VideoStreamType.SCREEN) return false

    var x: Float
    var y: Float
    val action: Int
    val pointerCount = event.pointerCount

    // ACTION_MASK strips the pointer-index bits, so pointer down and up events match whichever
    // finger caused them.
    action = event.action and MotionEvent.ACTION_MASK
    when (action) {
        MotionEvent.ACTION_DOWN -> {
            // A single-finger down marks the start point of a possible click.
            if (pointerCount == 1) {
                touchDownPointX = event.x
                touchDownPointY = event.y
                isClickAction = true
            }
        }
        // A second finger cancels the click and stops the parent from intercepting, so the pinch
        // is not taken over by a scrolling parent.
        MotionEvent.ACTION_POINTER_DOWN -> {
            isClickAction = false
            if (pointerCount == 2) {
                parent?.requestDisallowInterceptTouchEvent(true)
                pressedPoint1X = event.getX(0)
                pressedPoint2X = event.getX(1)
                pressedPoint1Y = event.getY(0)
                pressedPoint2Y = event.getY(1)
                // Starting finger distance; for example, fingers at (0,0) and (300,400) give 500.
                distBeforeMove = if (event.pointerCount == 2) {
                    sqrt(((event.getX(0) - event.getX(1)) * (event.getX(0) - event.getX(1)) + (event.getY(0) - event.getY(1)) * (event.getY(0) - event.getY(1))).toDouble())
                } else {
                    0.0
                }
            }
        }
        MotionEvent.ACTION_UP -> {
            // Fires only if no second finger came down and the finger never moved 10 pixels since
            // the down.
            if (isClickAction && clickListener != null) {
                clickListener?.onClick(this)
            }
            if (pointerCount == 2) {
                pressedPoint1X = 0f
                pressedPoint1Y = 0f
                pressedPoint2X = 0f
                pressedPoint2Y = 0f
            }
            // Once the last finger lifts, the parent may intercept touches again.
            parent?.requestDisallowInterceptTouchEvent(false)
        }
        MotionEvent.ACTION_POINTER_UP -> {
            if (pointerCount == 2) {
                parent?.requestDisallowInterceptTouchEvent(false)
            }
        }
        MotionEvent.ACTION_CANCEL -> {
            parent?.requestDisallowInterceptTouchEvent(false)
            if (pointerCount == 2) {
                pressedPoint1X = 0f
                pressedPoint1Y = 0f
                pressedPoint2X = 0f
                pressedPoint2Y = 0f
            }
        }
        MotionEvent.ACTION_MOVE -> {
            if (pointerCount == 1) {
                val dx = abs(event.x - touchDownPointX)
                val dy = abs(event.y - touchDownPointY)
                // A move of 10 pixels or more on either axis turns the touch into a drag, so
                // ACTION_UP will not click.
                if (dx >= 10f || dy >= 10f) {
                    isClickAction = false
                }
            }
            if (pointerCount == 2) {
                x = event.getX(0)
                val x2 = event.getX(1)
                y = event.getY(0)
                val y2 = event.getY(1)
                // The deltas are taken from the positions stored at the previous event, and the
                // new positions are then saved, so each event adds only its own step.
                var dx = (x - pressedPoint1X).toDouble()
                var dx2 = (x2 - pressedPoint2X).toDouble()
                val dy = (y - pressedPoint1Y).toDouble()
                var dy2 = (y2 - pressedPoint2Y).toDouble()
                pressedPoint1X = x
                pressedPoint2X = x2
                pressedPoint1Y = y
                pressedPoint2Y = y2

                // Panning happens only while zoomed in. The pivot moves against the mean finger
                // movement, so the content follows the fingers: if both fingers move 20 px right,
                // pivotX drops by 20.
                if (scaleX > 1) {
                    var newPivotX = pivotX + -((dx / 2 + dx2 / 2).toFloat())
                    var newPivotY = pivotY + -((dy / 2 + dy2 / 2).toFloat())

                    // The pivot is kept inside 0..width and 0..height; for example, newPivotX -5
                    // with newPivotY 30 gives (0, 30).
                    val (clampedX, clampedY) = when {
                        newPivotX < 0 && newPivotY < 0 -> 0f to 0f
                        newPivotX > 0 && newPivotY < 0 -> newPivotX.coerceAtMost(width.toFloat()) to 0f
                        newPivotX < 0 && newPivotY > 0 -> 0f to newPivotY.coerceAtMost(height.toFloat())
                        else -> newPivotX.coerceAtMost(width.toFloat()) to newPivotY.coerceAtMost(height.toFloat())
                    }

                    newPivotX = clampedX
                    newPivotY = clampedY
                    pivotX = newPivotX
                    pivotY = newPivotY
                }
                distAfterMove = if (event.pointerCount == 2) {
                    sqrt(((event.getX(0) - event.getX(1)) * (event.getX(0) - event.getX(1)) + (event.getY(0) - event.getY(1)) * (event.getY(0) - event.getY(1))).toDouble())
                } else {
                    0.0
                }
                // The scale grows by the change in finger distance as a fraction of the view
                // width: width 1000, distance 500 to 600 and scaleX 1.0 give 1.1.
                val scale = ((distAfterMove - distBeforeMove) / view.width + scaleX).toFloat()
                // Saving the new distance makes the next event measure only its own change.
                distBeforeMove = distAfterMove
                when {
                    // Zoom is clamped to 1..5 and kept the same on both axes.
                    scale < 1.0f -> { scaleX = 1f; scaleY = 1f }
                    scale > 5.0f -> { scaleX = 5f; scaleY = 5f }
                    else -> { scaleX = scale; scaleY = scale }
                }
            }
        }
    }
    return true
}
