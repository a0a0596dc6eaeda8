/*
 * Declares audio-effect controls: setters for the voice changer, reverb and ear monitoring, plus
 * reset, with audioEffectState for observing these settings.
 */
package io.trtc.tuikit.atomicxcore.api.device

import io.trtc.tuikit.atomicxcore.impl.device.AudioEffectStoreImpl

abstract class AudioEffectStore {
    abstract val audioEffectState: AudioEffectState
    abstract fun setAudioChangerType(type: AudioChangerType)
    abstract fun setAudioReverbType(type: AudioReverbType)
    abstract fun setVoiceEarMonitorEnable(enable: Boolean)
    abstract fun setVoiceEarMonitorVolume(volume: Int)
    abstract fun reset()

    /**
     * shared() forwards to AudioEffectStoreImpl.shared.
     */
    companion object {
        // Shared instance, not bound to any live room
        @JvmStatic
        fun shared(): AudioEffectStore = AudioEffectStoreImpl.shared
    }
}
