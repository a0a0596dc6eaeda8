package io.trtc.tuikit.atomicxcore.api.device

import kotlinx.coroutines.flow.StateFlow

/**
 * Device and network status.
 *
 * All fields are [StateFlow]; collect them to react to real-time device state changes.
 */
data class DeviceState(
    // ── Microphone ────────────────────────────────────────────────────────────

    /** Current microphone open/closed status. */
    val microphoneStatus: StateFlow<DeviceStatus>,
    /** Last microphone error. */
    val microphoneLastError: StateFlow<DeviceError>,
    /** Microphone capture mixing volume. */
    val captureVolume: StateFlow<Int>,
    /** Current microphone input level. */
    val currentMicVolume: StateFlow<Int>,
    /** Remote audio output mixing volume. */
    val outputVolume: StateFlow<Int>,
    // ── Camera ────────────────────────────────────────────────────────────────

    /** Current camera open/closed status. */
    val cameraStatus: StateFlow<DeviceStatus>,
    /** Last camera error. */
    val cameraLastError: StateFlow<DeviceError>,
    /** `true` when the front-facing camera is active. */
    val isFrontCamera: StateFlow<Boolean>,
    /** Local video mirror type. */
    val localMirrorType: StateFlow<MirrorType>,
    /** Active local video quality tier. */
    val localVideoQuality: StateFlow<VideoQuality>,
    // ── Audio Route ───────────────────────────────────────────────────────────

    /** Current audio route. */
    val currentAudioRoute: StateFlow<AudioRoute>,
    /**
     * Screen capture status.
     *
     * - [DeviceStatus.OFF] when no screen capture is in progress.
     * - [DeviceStatus.ON] when screen capture is active.
     */
    val screenStatus: StateFlow<DeviceStatus>,
    /** Current network information. */
    val networkInfo: StateFlow<NetworkInfo>,
    /** Current network transport type. */
    val networkType: StateFlow<NetworkType>
)
