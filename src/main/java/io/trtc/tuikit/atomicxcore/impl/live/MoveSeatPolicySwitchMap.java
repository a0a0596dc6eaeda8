/*
 * Fills a table at class load, indexed by MoveSeatPolicy ordinal: ABORT_WHEN_OCCUPIED holds 1,
 * FORCE_REPLACE 2 and SWAP_POSITION 3. Slots for any other policy stay 0.
 */
package io.trtc.tuikit.atomicxcore.impl.live;

import io.trtc.tuikit.atomicxcore.api.live.MoveSeatPolicy;

// Maps enum ordinals to switch case indices.
public abstract class MoveSeatPolicySwitchMap {
    public static final int[] $SwitchMap$io$trtc$tuikit$atomicxcore$api$live$MoveSeatPolicy;

    static {
        int[] array = new int[MoveSeatPolicy.values().length];
        // Each entry has its own try block, so a constant that is absent at runtime costs only its
        // own slot, not the later ones.
        try {
            array[MoveSeatPolicy.ABORT_WHEN_OCCUPIED.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            array[MoveSeatPolicy.FORCE_REPLACE.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            array[MoveSeatPolicy.SWAP_POSITION.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {
        }
        $SwitchMap$io$trtc$tuikit$atomicxcore$api$live$MoveSeatPolicy = array;
    }
}
