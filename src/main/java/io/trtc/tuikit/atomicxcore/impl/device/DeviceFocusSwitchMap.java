/*
 * Builds two ordinal-to-case lookup arrays, for DeviceFocusOwner and MirrorType, once during class
 * initialization. Listed constants are numbered from 1 in the order written, and unlisted ones
 * read 0. Each entry is in its own try, so a constant missing at run time leaves only its own slot
 * at 0.
 */
package io.trtc.tuikit.atomicxcore.impl.device;

import io.trtc.tuikit.atomicxcore.api.device.DeviceFocusOwner;
import io.trtc.tuikit.atomicxcore.api.device.MirrorType;

// Ordinal-to-case tables for switches over the focus owner and mirror enums.
public abstract class DeviceFocusSwitchMap {
    /**
     * CALL is 1, LIVE is 2, Room is 3.
     */
    public static final int[] $SwitchMap$io$trtc$tuikit$atomicxcore$api$device$DeviceFocusOwner;
    public static final int[] $SwitchMap$io$trtc$tuikit$atomicxcore$api$device$MirrorType;

    static {
        int[] focusOwners = new int[DeviceFocusOwner.values().length];
        try {
            focusOwners[DeviceFocusOwner.CALL.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            focusOwners[DeviceFocusOwner.LIVE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            // Looked up by the exact constant name Room; a constant of another name would leave
            // this slot 0.
            focusOwners[DeviceFocusOwner.Room.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$io$trtc$tuikit$atomicxcore$api$device$DeviceFocusOwner = focusOwners;
        int[] mirrorTypes = new int[MirrorType.values().length];
        try {
            mirrorTypes[MirrorType.AUTO.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            mirrorTypes[MirrorType.ENABLE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            mirrorTypes[MirrorType.DISABLE.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$io$trtc$tuikit$atomicxcore$api$device$MirrorType = mirrorTypes;
    }
}
