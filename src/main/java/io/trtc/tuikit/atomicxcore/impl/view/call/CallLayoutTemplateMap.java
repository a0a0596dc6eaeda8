/*
 * Maps CallLayoutTemplate ordinals to the case numbers Float 1, Grid 2 and Pip 3. The table is
 * filled once at class load for integer switches.
 */
package io.trtc.tuikit.atomicxcore.impl.view.call;

import io.trtc.tuikit.atomicxcore.api.view.CallLayoutTemplate;

public abstract class CallLayoutTemplateMap {
    public static final int[] $SwitchMap$io$trtc$tuikit$atomicxcore$api$view$CallLayoutTemplate;

    static {
        // Any ordinal not assigned below stays 0, and a constant missing at run time is skipped
        // through NoSuchFieldError.
        int[] map = new int[CallLayoutTemplate.values().length];
        try {
            map[CallLayoutTemplate.Float.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            map[CallLayoutTemplate.Grid.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            map[CallLayoutTemplate.Pip.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$io$trtc$tuikit$atomicxcore$api$view$CallLayoutTemplate = map;
    }
}
