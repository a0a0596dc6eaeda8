/*
 * Applies voice changer, reverb and ear-monitor settings to the room engine's TRTC audio effect
 * manager and mirrors each value in a StateFlow exposed through audioEffectState. Every setter
 * calls the engine first and records the value afterwards, so the state shows what was last sent.
 * reset goes through the same setters. The companion holds one lazily created instance, which
 * every accessor returns.
 */
package io.trtc.tuikit.atomicxcore.impl.device

import com.tencent.cloud.tuikit.engine.room.TUIRoomEngine
import com.tencent.liteav.audio.TXAudioEffectManager.TXVoiceChangerType
import com.tencent.liteav.audio.TXAudioEffectManager.TXVoiceReverbType
import io.trtc.tuikit.atomicxcore.api.device.AudioChangerType
import io.trtc.tuikit.atomicxcore.api.device.AudioEffectState
import io.trtc.tuikit.atomicxcore.api.device.AudioEffectStore
import io.trtc.tuikit.atomicxcore.api.device.AudioReverbType
import io.trtc.tuikit.atomicxcore.api.view.LogFactory
import io.trtc.tuikit.atomicxcore.impl.common.AtomicMetrics
import io.trtc.tuikit.atomicxcore.impl.common.DataReport
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * Changer and reverb setters report AUDIO_EFFECT metrics; the ear-monitor setters only log.
 */
class AudioEffectStoreImpl : AudioEffectStore() {
    /**
     * These starting values are the same ones reset restores: no changer, no reverb, monitor off,
     * volume 100.
     */
    internal val audioChangerType = MutableStateFlow(AudioChangerType.NONE)
    internal val audioReverbType = MutableStateFlow(AudioReverbType.NONE)
    internal val isEarMonitorOpened = MutableStateFlow(false)
    internal val earMonitorVolume = MutableStateFlow(100)

    private val logger = LogFactory.createLogger("AudioEffectStoreImpl", "file", "AtomicXCore-Live", "AudioEffectStoreImpl")

    override val audioEffectState = AudioEffectState(audioChangerType, audioReverbType, isEarMonitorOpened, earMonitorVolume)

    /**
     * Looked up on every call, so it always uses whatever TUIRoomEngine.sharedInstance() returns
     * at that moment.
     */
    private val audioEffectManager get() = TUIRoomEngine.sharedInstance().getTRTCCloud().getAudioEffectManager()

    override fun setAudioChangerType(type: AudioChangerType) {
        logger.log(0, "API: setAudioChangerType called with type=$type")
        DataReport.reportAtomicMetrics(AtomicMetrics.AUDIO_EFFECT)
        // The when covers every AudioChangerType with no else branch, so a new constant fails to
        // compile until it is mapped here.
        audioEffectManager.setVoiceChangerType(
            when (type) {
                AudioChangerType.NONE -> TXVoiceChangerType.NONE
                AudioChangerType.CHILD -> TXVoiceChangerType.CHILD
                AudioChangerType.LITTLE_GIRL -> TXVoiceChangerType.LITTLE_GIRL
                AudioChangerType.MAN -> TXVoiceChangerType.MAN
                AudioChangerType.HEAVY_METAL -> TXVoiceChangerType.HEAVY_METAL
                AudioChangerType.COLD -> TXVoiceChangerType.COLD
                AudioChangerType.FOREIGNER -> TXVoiceChangerType.FOREIGNER
                AudioChangerType.TRAPPED_BEAST -> TXVoiceChangerType.TRAPPED_BEAST
                AudioChangerType.FATSO -> TXVoiceChangerType.FATSO
                AudioChangerType.STRONG_CURRENT -> TXVoiceChangerType.STRONG_CURRENT
                AudioChangerType.HEAVY_MACHINERY -> TXVoiceChangerType.HEAVY_MACHINERY
                AudioChangerType.ETHEREAL -> TXVoiceChangerType.ETHEREAL
            }
        )
        // Set after the engine call; if that call throws, the state keeps its old value.
        audioChangerType.value = type
    }

    /**
     * Same pattern as setAudioChangerType: an exhaustive mapping, then the state update.
     */
    override fun setAudioReverbType(type: AudioReverbType) {
        logger.log(0, "API: setAudioReverbType called with type=$type")
        DataReport.reportAtomicMetrics(AtomicMetrics.AUDIO_EFFECT)
        audioEffectManager.setVoiceReverbType(
            when (type) {
                AudioReverbType.NONE -> TXVoiceReverbType.NONE
                AudioReverbType.KTV -> TXVoiceReverbType.KTV
                AudioReverbType.SMALL_ROOM -> TXVoiceReverbType.SMALL_ROOM
                AudioReverbType.AUDITORIUM -> TXVoiceReverbType.AUDITORIUM
                AudioReverbType.DEEP -> TXVoiceReverbType.DEEP
                AudioReverbType.LOUD -> TXVoiceReverbType.LOUD
                AudioReverbType.METALLIC -> TXVoiceReverbType.METALLIC
                AudioReverbType.MAGNETIC -> TXVoiceReverbType.MAGNETIC
            }
        )
        audioReverbType.value = type
    }

    override fun setVoiceEarMonitorEnable(enable: Boolean) {
        logger.log(0, "API: setVoiceEarMonitorEnable called with enable=$enable")
        audioEffectManager.enableVoiceEarMonitor(enable)
        isEarMonitorOpened.value = enable
    }

    /**
     * The volume goes to the engine and the state unchecked, with no clamping.
     */
    override fun setVoiceEarMonitorVolume(volume: Int) {
        logger.log(0, "API: setVoiceEarMonitorVolume called with volume=$volume")
        audioEffectManager.setVoiceEarMonitorVolume(volume)
        earMonitorVolume.value = volume
    }

    /**
     * Runs the four setters in order, so the engine and the state are reset together. Metrics are
     * reported twice and each step is logged.
     */
    override fun reset() {
        logger.log(0, "API: reset called")
        setAudioChangerType(AudioChangerType.NONE)
        setAudioReverbType(AudioReverbType.NONE)
        setVoiceEarMonitorEnable(false)
        setVoiceEarMonitorVolume(100)
    }

    companion object {
        /**
         * lazyInstance, instanceLazy, getInstance() and shared all return the same object.
         * Kotlin's default lazy creates it once, synchronized, on first access.
         */
        @JvmField
        val lazyInstance: Lazy<AudioEffectStoreImpl> = lazy { AudioEffectStoreImpl() }
        internal val instanceLazy get() = lazyInstance
        @JvmStatic
        fun getInstance() = lazyInstance.value
        val shared get() = lazyInstance.value
    }
}
