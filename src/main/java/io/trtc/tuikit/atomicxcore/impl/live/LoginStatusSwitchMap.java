/*
 * Fills a table once at class load, indexed by LoginStatus ordinal: LOGINED holds 1, UNLOGIN holds
 * 2, and any other slot holds 0.
 */
package io.trtc.tuikit.atomicxcore.impl.live;

import io.trtc.tuikit.atomicxcore.api.login.LoginStatus;

// Maps enum ordinals to switch case indices.
public abstract class LoginStatusSwitchMap {
    public static final int[] $SwitchMap$io$trtc$tuikit$atomicxcore$api$login$LoginStatus;

    static {
        int[] array = new int[LoginStatus.values().length];
        // A NoSuchFieldError for a missing constant is swallowed, which leaves that slot at 0.
        try {
            array[LoginStatus.LOGINED.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            array[LoginStatus.UNLOGIN.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {
        }
        $SwitchMap$io$trtc$tuikit$atomicxcore$api$login$LoginStatus = array;
    }
}
