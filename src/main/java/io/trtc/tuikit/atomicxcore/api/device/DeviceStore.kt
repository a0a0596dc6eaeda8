package io.trtc.tuikit.atomicxcore.api.device

import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import io.trtc.tuikit.atomicxcore.api.view.CameraView
import io.trtc.tuikit.atomicxcore.impl.device.DeviceStoreImpl

/**
 * Abstract; callers obtain the instance through shared() instead of constructing one.
 */
abstract class DeviceStore {

    /**
     * Read-only snapshot of StateFlows; the abstract setters below are the only way this type
     * exposes to change what they report.
     */
    abstract val deviceState: DeviceState

    // ── Microphone ────────────────────────────────────────────────────────────

    /**
     * Open the local microphone.
     *
     * @param completion Called upon completion.
     */
    abstract fun openLocalMicrophone(completion: CompletionHandler?)

    /**
     * Close the local microphone.
     */
    abstract fun closeLocalMicrophone()

    /**
     * Set the microphone capture mixing volume.
     *
     * @param volume Mic capture mix volume level.
     */
    abstract fun setCaptureVolume(volume: Int)

    // ── Camera ────────────────────────────────────────────────────────────────

    /**
     * Open the local camera and begin capturing video.
     *
     * @param isFront true: Use front camera, false: Use rear camera
     * @param completion Called upon completion.
     */
    abstract fun openLocalCamera(isFront: Boolean, completion: CompletionHandler?)

    /**
     * Close the local camera.
     */

    abstract fun closeLocalCamera()

    /**
     * Switch the active camera (front ↔ rear).
     *
     * @param isFront The new camera state (true: Use front camera, false: Use rear camera)
     */
    abstract fun switchCamera(isFront: Boolean)

    /**
     * Start camera preview with a [CameraView].
     *
     * @param cameraView The [CameraView] instance to preview camera through.
     * @param completion Called upon completion.
     */
    abstract fun startCameraTest(cameraView: CameraView, completion: CompletionHandler?)

    /**
     * Stop camera preview, paired with [startCameraTest].
     */
    abstract fun stopCameraTest()

    /**
     * Set local video mirror type.
     *
     * @param mirrorType Mirror mode.
     */
    abstract fun switchMirror(mirrorType: MirrorType)

    /**
     * Update local video quality.
     *
     * @param quality Quality tier enum.
     */
    abstract fun updateVideoQuality(quality: VideoQuality)

    /**
     * Set remote audio output mixing volume.
     *
     * @param volume Output mix volume.
     */
    abstract fun setOutputVolume(volume: Int)

    // ── Audio Route ───────────────────────────────────────────────────────────

    /**
     * Set audio route.
     */
    abstract fun setAudioRoute(audioRoute: AudioRoute)

    // ── Screen Capture ────────────────────────────────────────────────────────

    /**
     * Start screen/desktop capture.
     */
    abstract fun startScreenShare()

    /**
     * Stop screen/desktop capture.
     */
    abstract fun stopScreenShare()

    /**
     * Enable/disable smart cellular switch mode.
     *
     * @param enable 是否开启智能流量切换模式
     */
    abstract fun enableSmartCellularSwitchMode(enable: Boolean)

    // ── Listener ──────────────────────────────────────────────────────────────

    /**
     * Register a device event listener.
     *
     * @param listener The listener instance.
     */
    abstract fun addListener(listener: DeviceListener)

    /**
     * Unregister a device event listener.
     *
     * @param listener Previously registered instance.
     */
    abstract fun removeListener(listener: DeviceListener)

    /**
     * Declared with no parameters and no result, so each implementation decides what state it
     * returns to.
     */
    abstract fun reset()

    /**
     * Internal only, so code outside the module cannot set the focus owner; callers within the
     * module pass a DeviceFocusOwner to say which one holds device focus.
     */
    internal abstract fun setFocus(owner: DeviceFocusOwner)

    // ── Static Entry ────────────────────────────────────────────────────────

    companion object {
        @JvmStatic
        fun shared(): DeviceStore = DeviceStoreImpl.shared
    }
}
