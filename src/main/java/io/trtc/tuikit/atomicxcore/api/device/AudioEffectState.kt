/*
 * Bundles audio-effect settings as read-only state flows, so callers can observe the voice
 * changer, reverb and ear-monitor values as they change.
 */
package io.trtc.tuikit.atomicxcore.api.device

import kotlinx.coroutines.flow.StateFlow

data class AudioEffectState(

    val audioChangerType: StateFlow<AudioChangerType>,

    val audioReverbType: StateFlow<AudioReverbType>,

    val isEarMonitorOpened: StateFlow<Boolean>,

    val earMonitorVolume: StateFlow<Int>
) {
    /**
     * Interpolates the four flow objects themselves, not their current values.
     */
    override fun toString(): String {
        return "AudioEffectState(" +
                "audioChangerType=$audioChangerType, " +
                "audioReverbType=$audioReverbType, " +
                "isEarMonitorOpened=$isEarMonitorOpened, " +
                "earMonitorVolume=$earMonitorVolume)"
    }
}
