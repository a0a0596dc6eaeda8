/*
 * Maps CallParticipantStatus ordinals to the case numbers Waiting 1, Accept 2 and None 3. The
 * table is filled once when the class loads.
 */
package io.trtc.tuikit.atomicxcore.impl.view.call.float_;

import io.trtc.tuikit.atomicxcore.api.call.CallParticipantStatus;

public abstract class FloatParticipantStatusMap {
    public static final int[] $SwitchMap$io$trtc$tuikit$atomicxcore$api$call$CallParticipantStatus;

    static {
        // Any other status ordinal stays 0. So does a listed constant that is missing at run time,
        // because its NoSuchFieldError is swallowed.
        int[] map = new int[CallParticipantStatus.values().length];
        try {
            map[CallParticipantStatus.Waiting.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            map[CallParticipantStatus.Accept.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            map[CallParticipantStatus.None.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$io$trtc$tuikit$atomicxcore$api$call$CallParticipantStatus = map;
    }
}
