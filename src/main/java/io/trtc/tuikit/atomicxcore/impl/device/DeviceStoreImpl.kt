/*
 * Keeps the local microphone, camera, audio route, screen share and network state as observable
 * flows, and sends each device command to either the shared room engine or the call engine. Which
 * engine is used depends on the current focus owner. Most commands log, forward to the chosen
 * engine, then write the matching flow. Asynchronous opens instead pass this store and the
 * caller's handler to a callback object. setFocus changes the owner, replays a saved smart
 * cellular switch setting, moves the experimental-event listeners between the two TRTC instances
 * and adjusts audio quality, while the companion exposes one lazily created shared instance.
 */
package io.trtc.tuikit.atomicxcore.impl.device

import android.content.Context

import com.tencent.cloud.tuikit.engine.call.TUICallEngine
import com.tencent.cloud.tuikit.engine.common.ContextProvider
import com.tencent.cloud.tuikit.engine.extension.TUIRoomDeviceManager
import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine
import com.tencent.cloud.tuikit.engine.room.TUIRoomEngine
import com.tencent.liteav.base.ContextUtils
import com.tencent.trtc.TRTCCloudDef

import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import io.trtc.tuikit.atomicxcore.api.device.AudioRoute
import io.trtc.tuikit.atomicxcore.api.device.DeviceError
import io.trtc.tuikit.atomicxcore.api.device.DeviceFocusOwner
import io.trtc.tuikit.atomicxcore.api.device.DeviceListener
import io.trtc.tuikit.atomicxcore.api.device.DeviceState
import io.trtc.tuikit.atomicxcore.api.device.DeviceStatus
import io.trtc.tuikit.atomicxcore.api.device.DeviceStore
import io.trtc.tuikit.atomicxcore.api.device.MirrorType
import io.trtc.tuikit.atomicxcore.api.device.NetworkInfo
import io.trtc.tuikit.atomicxcore.api.device.NetworkType
import io.trtc.tuikit.atomicxcore.api.device.VideoQuality
import io.trtc.tuikit.atomicxcore.api.view.CameraView
import io.trtc.tuikit.atomicxcore.api.view.LogFactory
import io.trtc.tuikit.atomicxcore.impl.ai.LogHelper
import io.trtc.tuikit.atomicxcore.impl.common.AtomicMetrics
import io.trtc.tuikit.atomicxcore.impl.common.DataReport
import io.trtc.tuikit.atomicxcore.impl.common.WeakListenerList

import java.util.Locale

import kotlinx.coroutines.flow.MutableStateFlow

import org.json.JSONObject

/**
 * Device store whose mutable flows double as the read-only deviceState, so every write below is
 * immediately visible to observers of deviceState.
 */
class DeviceStoreImpl : DeviceStore() {
    /**
     * These defaults (mic and camera off, volumes 100, front camera, AUTO mirror, 720P,
     * speakerphone) are the same values reset() restores.
     */
    internal val microphoneStatus = MutableStateFlow(DeviceStatus.OFF)
    internal val microphoneError = MutableStateFlow(DeviceError.NO_ERROR)
    internal val captureVolume = MutableStateFlow(100)
    /**
     * Exposed as currentMicVolume; within this class it is only written by reset(), which sets it
     * back to 0.
     */
    internal val audioLevel = MutableStateFlow(0)
    internal val outputVolume = MutableStateFlow(100)
    internal val cameraStatus = MutableStateFlow(DeviceStatus.OFF)
    internal val cameraError = MutableStateFlow(DeviceError.NO_ERROR)
    internal val isFrontCamera = MutableStateFlow(true)
    internal val mirrorType = MutableStateFlow(MirrorType.AUTO)
    internal val videoQuality = MutableStateFlow(VideoQuality.QUALITY_720P)
    internal val audioRoute = MutableStateFlow(AudioRoute.SPEAKERPHONE)
    internal val screenShareStatus = MutableStateFlow(DeviceStatus.OFF)
    internal val networkInfo = MutableStateFlow(NetworkInfo())
    internal val networkType = MutableStateFlow(NetworkType.UNKNOWN)

    // Log level 0 is used for API calls and successes, 2 for failures
    internal val logger = LogFactory.createLogger("DeviceStoreImpl", "file", "AtomicXCore-Live", "DeviceStoreImpl")

    /**
     * Always the process-wide shared room engine, used by every non-CALL path and by the commands
     * that ignore focus.
     */
    internal val roomEngine: TUIRoomEngine
    /**
     * Stays null when no application context could be obtained in init; every use goes through a
     * safe call, so CALL-mode commands then reach no engine.
     */
    internal var callEngine: TUICallEngine? = null
    /**
     * Starts as NONE, so until setFocus runs, commands take the room path with default audio
     * quality.
     */
    internal var focusOwner: DeviceFocusOwner = DeviceFocusOwner.NONE
    /**
     * Held weakly, so a listener that is no longer referenced elsewhere can drop out without
     * removeListener.
     */
    internal val listenerRegistry = WeakListenerList<DeviceListener>()

    /**
     * Initializers and init run in declaration order, so nothing called here may rely on
     * deviceState or the TRTC listeners declared further down.
     */
    init {
        roomEngine = TUIRoomEngine.sharedInstance()
        roomEngine.addObserver(DeviceRoomObserver(this))
        // If no application context exists yet, the native context is initialized once and the
        // lookup retried before giving up on the call engine.
        var context = ContextUtils.getApplicationContext()
        if (context == null) {
            ContextUtils.initContextFromNative("liteav")
            context = ContextUtils.getApplicationContext()
        }
        if (context == null) {
            logger.log(2, "init callEngine fail, invalid context.")
        } else {
            callEngine = TUICallEngine.createInstance(context)
        }
        // Runs while focus is still NONE, so it reads the room key and replays only a saved true
        // value.
        restoreSmartCellularSwitchMode()
    }

    /**
     * Matching ignores case under the root locale: "WiFi" gives WIFI, "CELLULAR" gives CELLULAR,
     * and any other text, empty included, gives UNKNOWN.
     */
    internal fun parseNetworkType(networkType: String): NetworkType {
        return when (networkType.lowercase(Locale.ROOT)) {
            "wifi" -> NetworkType.WIFI
            "cellular" -> NetworkType.CELLULAR
            else -> NetworkType.UNKNOWN
        }
    }

    /**
     * Wraps the very flow objects above rather than copies, so updates through the internal fields
     * reach deviceState readers.
     */
    override val deviceState: DeviceState = DeviceState(
        microphoneStatus = microphoneStatus,
        microphoneLastError = microphoneError,
        captureVolume = captureVolume,
        currentMicVolume = audioLevel,
        outputVolume = outputVolume,
        cameraStatus = cameraStatus,
        cameraLastError = cameraError,
        isFrontCamera = isFrontCamera,
        localMirrorType = mirrorType,
        localVideoQuality = videoQuality,
        currentAudioRoute = audioRoute,
        screenStatus = screenShareStatus,
        networkInfo = networkInfo,
        networkType = networkType
    )

    /**
     * The flows are not changed here; the result is passed to the engine callback object together
     * with this store and the handler.
     */
    override fun openLocalMicrophone(handler: CompletionHandler?) {
        logger.log(0, "API: openLocalMicrophone called with focus=${focusOwner}")
        DataReport.reportAtomicMetrics(AtomicMetrics.DEVICE)
        when (focusOwner) {
            DeviceFocusOwner.CALL -> {
                callEngine?.openMicrophone(OpenMicrophoneEngineCallback(this, handler))
            }
            else -> {
                // Audio quality follows focus: LIVE gives MUSIC, Room gives SPEECH and NONE gives
                // DEFAULT; setFocus uses the same mapping when focus changes with the mic on.
                val quality = when (focusOwner) {
                    DeviceFocusOwner.LIVE -> TUIRoomDefine.AudioQuality.MUSIC
                    DeviceFocusOwner.Room -> TUIRoomDefine.AudioQuality.SPEECH
                    else -> TUIRoomDefine.AudioQuality.DEFAULT
                }
                roomEngine.openLocalMicrophone(quality, OpenLocalMicrophoneCallback(this, handler))
            }
        }
    }

    /**
     * Status and error are reset synchronously after the close request, whichever engine handled
     * it.
     */
    override fun closeLocalMicrophone() {
        logger.log(0, "API: closeLocalMicrophone called with focus=${focusOwner}")
        when (focusOwner) {
            DeviceFocusOwner.CALL -> {
                callEngine?.closeMicrophone()
            }
            else -> {
                roomEngine.closeLocalMicrophone()
            }
        }
        microphoneStatus.value = DeviceStatus.OFF
        microphoneError.value = DeviceError.NO_ERROR
    }

    /**
     * The value goes to TRTC unchanged and is stored as given; no range is checked here.
     */
    override fun setCaptureVolume(volume: Int) {
        logger.log(0, "API: setCaptureVolume called with volume=${volume}")
        roomEngine.getTRTCCloud().setAudioCaptureVolume(volume)
        captureVolume.value = volume
    }

    override fun setOutputVolume(volume: Int) {
        logger.log(0, "API: setOutputVolume called with volume=${volume}")
        roomEngine.getTRTCCloud().setAudioPlayoutVolume(volume)
        outputVolume.value = volume
    }

    /**
     * In CALL mode the camera is opened through the call engine's experimental JSON API, and
     * success is reported right after the request is sent.
     */
    override fun openLocalCamera(isFront: Boolean, handler: CompletionHandler?) {
        logger.log(0, "API: openLocalCamera called with isFront=${isFront}, focus=${focusOwner}")
        DataReport.reportAtomicMetrics(AtomicMetrics.DEVICE)
        when (focusOwner) {
            DeviceFocusOwner.CALL -> {
                // The state is marked on before the request because this path gets no asynchronous
                // result to update it from.
                cameraStatus.value = DeviceStatus.ON
                cameraError.value = DeviceError.NO_ERROR
                isFrontCamera.value = isFront
                try {
                    val params = JSONObject().apply {
                        put("isFront", isFront)
                    }
                    val jsonObject = JSONObject().apply {
                        put("api", "openCamera")
                        put("params", params)
                    }
                    callEngine?.callExperimentalAPI(jsonObject.toString())
                    applyMirror(mirrorType.value, isFront)
                    handler?.onSuccess()
                } catch (e: Exception) {
                    // A failure while building or sending the request is reported to the handler
                    // with code -1 and logged at level 2.
                    handler?.onFailure(-1, "callEngine openLocalCamera fail")
                    logger.log(2, "callEngine openLocalCamera fail, e: ${e.message}")
                }
            }
            else -> {
                // Uses the currently stored quality, so a quality set earlier through
                // updateVideoQuality applies when the camera opens.
                roomEngine.openLocalCamera(
                    isFront,
                    DeviceMapper.toTuiVideoQuality(videoQuality.value),
                    OpenLocalCameraCallback(this@DeviceStoreImpl, isFront, handler)
                )
            }
        }
    }

    override fun closeLocalCamera() {
        logger.log(0, "API: closeLocalCamera called with focus=${focusOwner}")
        when (focusOwner) {
            DeviceFocusOwner.CALL -> {
                callEngine?.closeCamera()
            }
            else -> {
                roomEngine.closeLocalCamera()
            }
        }
        cameraStatus.value = DeviceStatus.OFF
        cameraError.value = DeviceError.NO_ERROR
    }

    /**
     * Always switches through the room engine's device manager, whatever the focus, and passes the
     * new facing to applyMirror explicitly before the flag is updated.
     */
    override fun switchCamera(isFront: Boolean) {
        logger.log(0, "API: switchCamera called with isFront=${isFront}")
        roomEngine.getMediaDeviceManager().switchCamera(isFront)
        applyMirror(mirrorType.value, isFront)
        isFrontCamera.value = isFront
    }

    /**
     * Sends setMultipathTransportConfig to the TRTC instance of the current focus and saves the
     * flag under that focus's key, so restoreSmartCellularSwitchMode can replay it.
     */
    override fun enableSmartCellularSwitchMode(enable: Boolean) {
        try {
            val params = JSONObject().apply {
                put("enable", enable)
            }
            val jsonObject = JSONObject().apply {
                put("api", "setMultipathTransportConfig")
                put("params", params)
            }
            val sharedPreferences = ContextProvider.getApplicationContext().getSharedPreferences(kDeviceStorePrefs, Context.MODE_PRIVATE)
            when (focusOwner) {
                DeviceFocusOwner.CALL -> {
                    callEngine?.getTRTCCloudInstance()?.callExperimentalAPI(jsonObject.toString())
                    // The preference is saved even when the call engine is null and no request was
                    // sent.
                    sharedPreferences.edit().putBoolean(callEnableSmartCellularSwitchModeKey, enable)?.apply()
                }
                else -> {
                    roomEngine.getTRTCCloud().callExperimentalAPI(jsonObject.toString())
                    sharedPreferences.edit().putBoolean(roomEnableSmartCellularSwitchModeKey, enable)?.apply()
                }
            }
            logger.log(0, "enableSmartCellularSwitchModeInternal success with enable=${enable}, focus=${focusOwner}")
        } catch (e: Exception) {
            logger.log(2, "enableSmartCellularSwitchModeInternal failed: ${e.message}")
        }
    }

    /**
     * Sets the local preview mirror and the encoder mirror separately; for example, ENABLE gives
     * render mirrorType 1 and encoder mirror true.
     */
    override fun switchMirror(mirrorType: MirrorType) {
        logger.log(0, "API: switchMirror called with mirrorType=${mirrorType}")
        val params = TRTCCloudDef.TRTCRenderParams().apply {
            this.mirrorType = when (mirrorType) {
                MirrorType.AUTO -> 0
                MirrorType.ENABLE -> 1
                MirrorType.DISABLE -> 2
            }
        }
        // The preview setting always goes to the room engine's TRTC instance, whatever the focus.
        roomEngine.getTRTCCloud().setLocalRenderParams(params)
        applyMirror(mirrorType, isFrontCamera.value)
        this.mirrorType.value = mirrorType
    }

    /**
     * Only the room engine is updated, but the stored value is also read by later room-path camera
     * opens.
     */
    override fun updateVideoQuality(quality: VideoQuality) {
        logger.log(0, "API: updateVideoQuality called with quality=${quality}")
        roomEngine.updateVideoQuality(DeviceMapper.toTuiVideoQuality(quality))
        videoQuality.value = quality
    }

    /**
     * Always tests the front camera; the view is attached to the room engine in every mode, and
     * the camera flows are left unchanged.
     */
    override fun startCameraTest(cameraView: CameraView, handler: CompletionHandler?) {
        logger.log(0, "API: startCameraTest called with cameraView=${cameraView}, focus=${focusOwner}")
        roomEngine.setLocalVideoView(cameraView)
        when (focusOwner) {
            DeviceFocusOwner.CALL -> {
                try {
                    val params = JSONObject().apply {
                        put("isFront", true)
                    }
                    val jsonObject = JSONObject().apply {
                        put("api", "openCamera")
                        put("params", params)
                    }
                    callEngine?.callExperimentalAPI(jsonObject.toString())
                    applyMirror(mirrorType.value, true)
                    handler?.onSuccess()
                } catch (e: Exception) {
                    handler?.onFailure(-1, "callEngine startCameraTest fail")
                    logger.log(2, "callEngine startCameraTest fail, e: ${e.message}")
                }
            }
            else -> {
                // Uses a separate callback class from openLocalCamera and passes no facing value.
                roomEngine.openLocalCamera(
                    true,
                    DeviceMapper.toTuiVideoQuality(videoQuality.value),
                    OpenLocalCameraMirrorCallback(this@DeviceStoreImpl, handler)
                )
            }
        }
    }

    /**
     * Unlike closeLocalCamera, this leaves cameraStatus and cameraError as they were.
     */
    override fun stopCameraTest() {
        logger.log(0, "API: stopCameraTest called with focus=${focusOwner}")
        when (focusOwner) {
            DeviceFocusOwner.CALL -> {
                callEngine?.closeCamera()
            }
            else -> {
                roomEngine.closeLocalCamera()
            }
        }
    }

    /**
     * Status turns ON as soon as the request is made, with no callback, and the room engine is
     * used whatever the focus.
     */
    override fun startScreenShare() {
        LogHelper.log(
            logger, "API: startScreenShare called", "message",
            0, "API: startScreenShare called"
        )
        DataReport.reportAtomicMetrics(AtomicMetrics.DEVICE)
        roomEngine.startScreenSharing()
        screenShareStatus.value = DeviceStatus.ON
    }

    override fun stopScreenShare() {
        LogHelper.log(
            logger, "API: stopScreenShare called", "message",
            0, "API: stopScreenShare called"
        )
        roomEngine.stopScreenSharing()
        screenShareStatus.value = DeviceStatus.OFF
    }

    /**
     * Each API route maps one-to-one onto the room device manager's route; the stored value is
     * updated after the request.
     */
    override fun setAudioRoute(audioRoute: AudioRoute) {
        logger.log(0, "API: setAudioRoute called with audioRoute=${audioRoute}")
        val mediaDeviceManager = roomEngine.getMediaDeviceManager()
        val route = when (audioRoute) {
            AudioRoute.EARPIECE -> TUIRoomDeviceManager.AudioRoute.EARPIECE
            AudioRoute.SPEAKERPHONE -> TUIRoomDeviceManager.AudioRoute.SPEAKERPHONE
        }
        mediaDeviceManager.setAudioRoute(route)
        this.audioRoute.value = audioRoute
    }

    /**
     * Defaults are applied through the public setters so that the engines are reset as well as the
     * flows; the last two values are written directly because they have no engine call here.
     */
    override fun reset() {
        LogHelper.log(logger, "API: reset called", "message", 0, "API: reset called")
        setCaptureVolume(100)
        setOutputVolume(100)
        setAudioRoute(AudioRoute.SPEAKERPHONE)
        switchMirror(MirrorType.AUTO)
        updateVideoQuality(VideoQuality.QUALITY_720P)
        // Closing happens after the settings reset and uses the current focus to pick which engine
        // closes.
        closeLocalMicrophone()
        closeLocalCamera()
        stopScreenShare()
        audioLevel.value = 0
        isFrontCamera.value = true
    }

    override fun addListener(listener: DeviceListener) {
        listenerRegistry.addListener(listener)
    }

    override fun removeListener(listener: DeviceListener) {
        listenerRegistry.removeListener(listener)
    }

    /**
     * Focus is assigned first because restoreSmartCellularSwitchMode, the listener moves and the
     * quality update all read it.
     */
    internal override fun setFocus(owner: DeviceFocusOwner) {
        logger.log(0, "API: setFocus called with owner=${owner}")
        focusOwner = owner
        restoreSmartCellularSwitchMode()
        // Move the experimental-event listeners between the call and room TRTC instances
        try {
            // Listeners are removed from the instance losing focus and added to the one gaining
            // it; a failure is logged and the quality step below still runs.
            when (focusOwner) {
                DeviceFocusOwner.CALL -> {
                    roomEngine.getTRTCCloud().removeListener(roomTrtcListener)
                    callEngine?.getTRTCCloudInstance()?.addListener(callTrtcListener)
                }
                else -> {
                    callEngine?.getTRTCCloudInstance()?.removeListener(callTrtcListener)
                    roomEngine.getTRTCCloud().addListener(roomTrtcListener)
                }
            }
        } catch (e: Exception) {
            logger.log(2, "registerObserver failed: ${e.message}")
        }
        // Only an open mic is retuned; for example, switching from CALL to LIVE with the mic on
        // moves it to MUSIC, while NONE returns with no change.
        if (microphoneStatus.value == DeviceStatus.ON && focusOwner != DeviceFocusOwner.CALL) {
            val quality = when (focusOwner) {
                DeviceFocusOwner.LIVE -> TUIRoomDefine.AudioQuality.MUSIC
                DeviceFocusOwner.Room -> TUIRoomDefine.AudioQuality.SPEECH
                else -> return
            }
            roomEngine.updateAudioQuality(quality)
        }
    }

    /**
     * In CALL mode the encoder mirror is always turned off; otherwise AUTO mirrors only the front
     * camera, so AUTO with the back camera gives false.
     */
    internal fun applyMirror(mirrorType: MirrorType, isFrontCamera: Boolean) {
        var mirror = false
        when (focusOwner) {
            DeviceFocusOwner.CALL -> {
                roomEngine.getTRTCCloud().setVideoEncoderMirror(false)
            }
            else -> {
                when (mirrorType) {
                    MirrorType.AUTO -> {
                        mirror = isFrontCamera
                    }
                    MirrorType.ENABLE -> {
                        mirror = true
                    }
                    MirrorType.DISABLE -> {
                        mirror = false
                    }
                }
                roomEngine.getTRTCCloud().setVideoEncoderMirror(mirror)
            }
        }
    }

    /**
     * Reads the key for the current focus and calls enableSmartCellularSwitchMode only when it is
     * true; a stored false or missing key leads to no call.
     */
    private fun restoreSmartCellularSwitchMode() {
        val sharedPreferences = ContextProvider.getApplicationContext().getSharedPreferences(kDeviceStorePrefs, Context.MODE_PRIVATE)
        val callEnable = sharedPreferences?.getBoolean(callEnableSmartCellularSwitchModeKey, false) ?: false
        val roomEnable = sharedPreferences?.getBoolean(roomEnableSmartCellularSwitchModeKey, false) ?: false
        val enable = when (focusOwner) {
            DeviceFocusOwner.CALL -> callEnable
            else -> roomEnable
        }
        if (enable) {
            enableSmartCellularSwitchMode(true)
        }
    }

    /**
     * Two separate instances, so each can be removed from its own TRTC instance when focus moves;
     * the init block does not touch them before they are created.
     */
    internal val callTrtcListener = ExperimentalEventListener(this)
    internal val roomTrtcListener = ExperimentalEventListener(this)

    companion object {
        // Preference file and keys shared by enableSmartCellularSwitchMode and
        // restoreSmartCellularSwitchMode; the CALL and room flags are stored separately.
        private const val kDeviceStorePrefs = "device_store_prefs"
        private const val callEnableSmartCellularSwitchModeKey = "callEnableSmartCellularSwitchModeKey"
        private const val roomEnableSmartCellularSwitchModeKey = "roomEnableSmartCellularSwitchModeKey"

        // All accessors below return the same lazily built instance; Kotlin's default lazy creates
        // it once, even with concurrent first access.
        @JvmField
        val lazyInstance: Lazy<DeviceStoreImpl> = lazy { DeviceStoreImpl() }
        internal val instanceLazy get() = lazyInstance
        @JvmStatic
        fun getInstance() = lazyInstance.value
        val shared get() = lazyInstance.value
    }
}
