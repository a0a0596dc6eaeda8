// Stand-in for the media engine's com.tencent.liteav.audio.TXAudioEffectManager (voice effects and ear monitor).
package com.tencent.liteav.audio;

/**
 * The audio-effect manager of one TRTCCloud. It keeps the last value of each setting; the getters let
 * a test read what reached the engine. Defaults: no voice changer, no reverb, ear monitor off, ear
 * monitor volume 100.
 */
public class TXAudioEffectManager {

    /** Voice changer presets, one per project AudioChangerType. */
    public enum TXVoiceChangerType {
        NONE,
        CHILD,
        LITTLE_GIRL,
        MAN,
        HEAVY_METAL,
        COLD,
        FOREIGNER,
        TRAPPED_BEAST,
        FATSO,
        STRONG_CURRENT,
        HEAVY_MACHINERY,
        ETHEREAL
    }

    /** Reverb presets, one per project AudioReverbType. */
    public enum TXVoiceReverbType {
        NONE,
        KTV,
        SMALL_ROOM,
        AUDITORIUM,
        DEEP,
        LOUD,
        METALLIC,
        MAGNETIC
    }

    private volatile TXVoiceChangerType voiceChangerType = TXVoiceChangerType.NONE;
    private volatile TXVoiceReverbType voiceReverbType = TXVoiceReverbType.NONE;
    private volatile boolean voiceEarMonitorEnabled;
    private volatile int voiceEarMonitorVolume = 100;

    /** Made by TRTCCloud; use {@code TRTCCloud.getAudioEffectManager()}. */
    public TXAudioEffectManager() {
    }

    /** Null means no voice changer. */
    public void setVoiceChangerType(TXVoiceChangerType type) {
        voiceChangerType = type != null ? type : TXVoiceChangerType.NONE;
    }

    /** Null means no reverb. */
    public void setVoiceReverbType(TXVoiceReverbType type) {
        voiceReverbType = type != null ? type : TXVoiceReverbType.NONE;
    }

    public void enableVoiceEarMonitor(boolean enable) {
        voiceEarMonitorEnabled = enable;
    }

    public void setVoiceEarMonitorVolume(int volume) {
        voiceEarMonitorVolume = volume;
    }

    public TXVoiceChangerType getVoiceChangerType() {
        return voiceChangerType;
    }

    public TXVoiceReverbType getVoiceReverbType() {
        return voiceReverbType;
    }

    public boolean isVoiceEarMonitorEnabled() {
        return voiceEarMonitorEnabled;
    }

    public int getVoiceEarMonitorVolume() {
        return voiceEarMonitorVolume;
    }
}
