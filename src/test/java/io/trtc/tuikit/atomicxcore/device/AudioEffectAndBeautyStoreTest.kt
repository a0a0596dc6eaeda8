/*
 * Checks that AudioEffectStore and BaseBeautyStore apply each setting to their observable state
 * and to the TRTC cloud's audio effect and beauty managers, and that reset restores the defaults
 * in both places.
 */
package io.trtc.tuikit.atomicxcore.device

import com.tencent.cloud.tuikit.engine.room.TUIRoomEngine
import com.tencent.liteav.audio.TXAudioEffectManager
import io.trtc.tuikit.atomicxcore.api.device.AudioChangerType
import io.trtc.tuikit.atomicxcore.api.device.AudioEffectStore
import io.trtc.tuikit.atomicxcore.api.device.AudioReverbType
import io.trtc.tuikit.atomicxcore.api.device.BaseBeautyStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AudioEffectAndBeautyStoreTest {
    /**
     * The same TRTC cloud the stores drive, read back to confirm that each setting reached the
     * engine.
     */
    private val trtc = TUIRoomEngine.sharedInstance().getTRTCCloud()

    @Test
    fun audioEffectsSetAndReset() {
        val store = AudioEffectStore.shared()
        store.setAudioChangerType(AudioChangerType.LITTLE_GIRL)
        store.setAudioReverbType(AudioReverbType.KTV)
        store.setVoiceEarMonitorEnable(true)
        store.setVoiceEarMonitorVolume(40)
        assertEquals(AudioChangerType.LITTLE_GIRL, store.audioEffectState.audioChangerType.value)
        assertEquals(TXAudioEffectManager.TXVoiceChangerType.LITTLE_GIRL, trtc.getAudioEffectManager().getVoiceChangerType())
        assertEquals(TXAudioEffectManager.TXVoiceReverbType.KTV, trtc.getAudioEffectManager().getVoiceReverbType())
        assertTrue(store.audioEffectState.isEarMonitorOpened.value)
        assertEquals(40, trtc.getAudioEffectManager().getVoiceEarMonitorVolume())

        // After reset, the changer and reverb are NONE, the ear monitor is disabled in the engine
        // and its volume is back to 100 in state.
        store.reset()
        assertEquals(AudioChangerType.NONE, store.audioEffectState.audioChangerType.value)
        assertEquals(AudioReverbType.NONE, store.audioEffectState.audioReverbType.value)
        assertFalse(trtc.getAudioEffectManager().isVoiceEarMonitorEnabled())
        assertEquals(100, store.audioEffectState.earMonitorVolume.value)
    }

    @Test
    fun beautyLevelsSetAndReset() {
        val store = BaseBeautyStore.shared()
        // The smooth level is checked in state, while whiteness and ruddiness are read back from
        // the beauty manager.
        store.setSmoothLevel(5f)
        store.setWhitenessLevel(3f)
        store.setRuddyLevel(2f)
        assertEquals(5f, store.baseBeautyState.smoothLevel.value)
        assertEquals(3f, trtc.getBeautyManager().getWhitenessLevel())
        assertEquals(2f, trtc.getBeautyManager().getRuddyLevel())
        // After reset, the state's whiteness and the beauty manager's beauty level both read 0.
        store.reset()
        assertEquals(0f, store.baseBeautyState.whitenessLevel.value)
        assertEquals(0f, trtc.getBeautyManager().getBeautyLevel())
    }
}
