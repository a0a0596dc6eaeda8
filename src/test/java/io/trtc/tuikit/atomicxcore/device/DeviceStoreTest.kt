package io.trtc.tuikit.atomicxcore.device

import android.content.Context
import com.tencent.cloud.tuikit.engine.call.TUICallEngine
import com.tencent.cloud.tuikit.engine.room.TUIRoomEngine
import io.trtc.tuikit.atomicxcore.TestCompletion
import io.trtc.tuikit.atomicxcore.api.device.DeviceError
import io.trtc.tuikit.atomicxcore.api.device.DeviceFocusOwner
import io.trtc.tuikit.atomicxcore.api.device.DeviceListener
import io.trtc.tuikit.atomicxcore.api.device.DeviceStatus
import io.trtc.tuikit.atomicxcore.api.device.DeviceStore
import io.trtc.tuikit.atomicxcore.api.device.NetworkType
import io.trtc.tuikit.atomicxcore.idleMain
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The store and engine are shared singletons, so state carries from test to test; setUp and
 * tearDown put them back to a known start.
 */
@RunWith(RobolectricTestRunner::class)
class DeviceStoreTest {
    private val store = DeviceStore.shared()
    private val engine = TUIRoomEngine.sharedInstance()

    @Before
    fun setUp() {
        // The engine fakes are restored before reset so a camera made unavailable or occupied in
        // one test can't fail the next.
        engine.setCameraAvailable(true)
        engine.setMicrophoneAvailable(true)
        engine.setCameraOccupied(false)
        store.setFocus(DeviceFocusOwner.NONE)
        store.reset()
        // Drains the main looper so the work posted by reset has finished before the test starts.
        idleMain()
    }

    @After
    fun tearDown() {
        // Focus is released after every test so no owner stays focused on the shared store.
        store.setFocus(DeviceFocusOwner.NONE)
    }

    @Test
    fun openAndCloseDevicesChangeDeviceState() {
        val mic = TestCompletion()
        val camera = TestCompletion()
        store.openLocalMicrophone(mic)
        store.openLocalCamera(false, camera)
        // The completions and state updates run on the main looper; before idleMain, succeeded is
        // still false.
        idleMain()
        assertTrue(mic.succeeded && camera.succeeded)
        assertEquals(DeviceStatus.ON, store.deviceState.microphoneStatus.value)
        assertEquals(DeviceStatus.ON, store.deviceState.cameraStatus.value)
        assertFalse(store.deviceState.isFrontCamera.value)
        assertTrue(engine.isCameraOpened)
        // No idleMain here: closing changes the state at once.
        store.closeLocalMicrophone()
        store.closeLocalCamera()
        assertEquals(DeviceStatus.OFF, store.deviceState.microphoneStatus.value)
        assertEquals(DeviceStatus.OFF, store.deviceState.cameraStatus.value)
        assertFalse(engine.isCameraOpened)
        // The output volume is the playback volume.
        store.setOutputVolume(40)
        assertEquals(40, engine.getTRTCCloud().audioPlayoutVolume)
    }

    @Test
    fun engineErrorsMapToDeviceErrors() {
        engine.setCameraAvailable(false)
        val camera = TestCompletion()
        store.openLocalCamera(true, camera)
        idleMain()
        assertFalse(camera.succeeded)
        assertEquals(DeviceError.NO_DEVICE_DETECTED, store.deviceState.cameraLastError.value)
        assertEquals(DeviceStatus.OFF, store.deviceState.cameraStatus.value)

        engine.setCameraAvailable(true)
        store.openLocalCamera(true, null)
        idleMain()
        // The camera is occupied after it opened, so the error arrives as an engine event rather
        // than a failed open.
        engine.setCameraOccupied(true)
        idleMain()
        assertEquals(DeviceError.OCCUPIED_ERROR, store.deviceState.cameraLastError.value)
    }

    @Test
    fun smartCellularSwitchIsKeptPerOwner() {
        // The file name and the two key names must match the ones the store writes, or the reads
        // fall back to their defaults.
        val prefs = RuntimeEnvironment.getApplication().getSharedPreferences("device_store_prefs", Context.MODE_PRIVATE)
        store.setFocus(DeviceFocusOwner.CALL)
        store.enableSmartCellularSwitchMode(true)
        store.setFocus(DeviceFocusOwner.LIVE)
        store.enableSmartCellularSwitchMode(false)
        // Each default is the opposite of the expected value, so a key that was never written
        // fails the check.
        assertTrue(prefs.getBoolean("callEnableSmartCellularSwitchModeKey", false))
        assertFalse(prefs.getBoolean("roomEnableSmartCellularSwitchModeKey", true))
    }

    @Test
    fun focusedEngineReportsNetworkTypeAndCellularSuggestion() {
        var suggested = 0
        val listener = object : DeviceListener {
            override fun onSmartCellularSwitchRecommended() { suggested++ }
        }
        store.addListener(listener)
        val callTrtc = TUICallEngine.createInstance(RuntimeEnvironment.getApplication()).getTRTCCloudInstance()
        store.setFocus(DeviceFocusOwner.CALL)
        // Only the focused engine is heeded: the call engine switches to cellular, and the room
        // engine's later switch to wifi is ignored, so the type stays CELLULAR and one suggestion
        // is counted.
        callTrtc.fireExperimentalEvent("OnNetworkAdapterSwitched", """{"to_path":"cellular","from_path":"wifi"}""")
        callTrtc.fireExperimentalEvent("OnSuggestSwitchToCellular", "{}")
        engine.getTRTCCloud().fireExperimentalEvent("OnNetworkAdapterSwitched", """{"to_path":"wifi","from_path":"cellular"}""")
        idleMain()
        assertEquals(NetworkType.CELLULAR, store.deviceState.networkType.value)
        assertEquals(1, suggested)
        // The listener is removed because the store outlives this test.
        store.removeListener(listener)
    }
}
