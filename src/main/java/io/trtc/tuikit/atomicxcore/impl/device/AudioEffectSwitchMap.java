/*
 * Builds two lookup arrays once, when the class is first initialized: one for AudioChangerType and
 * one for AudioReverbType. Each array turns an enum constant's ordinal into a fixed case number,
 * so a branch can index with value.ordinal() and switch on that number. The number stays the same
 * even if the enum's declaration order changes. The static block fills each local array fully and
 * only then stores it in its public final field.
 */
package io.trtc.tuikit.atomicxcore.impl.device;

import io.trtc.tuikit.atomicxcore.api.device.AudioChangerType;
import io.trtc.tuikit.atomicxcore.api.device.AudioReverbType;

// Ordinal-to-case tables for switches over the audio effect enums.
public abstract class AudioEffectSwitchMap {
    /**
     * Indexed by AudioChangerType ordinal, with NONE at 1 up to ETHEREAL at 12; any constant not
     * listed here reads 0, which no case number uses.
     */
    public static final int[] $SwitchMap$io$trtc$tuikit$atomicxcore$api$device$AudioChangerType;
    public static final int[] $SwitchMap$io$trtc$tuikit$atomicxcore$api$device$AudioReverbType;

    static {
        // Sized from values(), so every ordinal of the running enum is a valid index and unlisted
        // slots default to 0.
        int[] changerTypes = new int[AudioChangerType.values().length];
        // Each entry has its own try, so a constant missing from the enum at run time throws
        // NoSuchFieldError only for that entry; the other entries are still written.
        try {
            changerTypes[AudioChangerType.NONE.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            changerTypes[AudioChangerType.CHILD.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            changerTypes[AudioChangerType.LITTLE_GIRL.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            changerTypes[AudioChangerType.MAN.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            changerTypes[AudioChangerType.HEAVY_METAL.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            changerTypes[AudioChangerType.COLD.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
        try {
            changerTypes[AudioChangerType.FOREIGNER.ordinal()] = 7;
        } catch (NoSuchFieldError e) {}
        try {
            changerTypes[AudioChangerType.TRAPPED_BEAST.ordinal()] = 8;
        } catch (NoSuchFieldError e) {}
        try {
            changerTypes[AudioChangerType.FATSO.ordinal()] = 9;
        } catch (NoSuchFieldError e) {}
        try {
            changerTypes[AudioChangerType.STRONG_CURRENT.ordinal()] = 10;
        } catch (NoSuchFieldError e) {}
        try {
            changerTypes[AudioChangerType.HEAVY_MACHINERY.ordinal()] = 11;
        } catch (NoSuchFieldError e) {}
        try {
            changerTypes[AudioChangerType.ETHEREAL.ordinal()] = 12;
        } catch (NoSuchFieldError e) {}
        // Assigned only after every entry is written, so the final field is set once, to a
        // complete table.
        $SwitchMap$io$trtc$tuikit$atomicxcore$api$device$AudioChangerType = changerTypes;
        // Reverb table, built the same way: NONE is 1, KTV is 2, and so on through MAGNETIC at 8.
        int[] reverbTypes = new int[AudioReverbType.values().length];
        try {
            reverbTypes[AudioReverbType.NONE.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            reverbTypes[AudioReverbType.KTV.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            reverbTypes[AudioReverbType.SMALL_ROOM.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            reverbTypes[AudioReverbType.AUDITORIUM.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            reverbTypes[AudioReverbType.DEEP.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            reverbTypes[AudioReverbType.LOUD.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
        try {
            reverbTypes[AudioReverbType.METALLIC.ordinal()] = 7;
        } catch (NoSuchFieldError e) {}
        try {
            reverbTypes[AudioReverbType.MAGNETIC.ordinal()] = 8;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$io$trtc$tuikit$atomicxcore$api$device$AudioReverbType = reverbTypes;
    }
}
