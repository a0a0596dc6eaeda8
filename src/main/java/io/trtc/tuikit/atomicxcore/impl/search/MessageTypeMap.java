/*
 * Holds a table from MessageType ordinals to case numbers 1 to 8, TEXT through CUSTOM. It is
 * filled once when the class loads, so code can switch on a small integer.
 */
package io.trtc.tuikit.atomicxcore.impl.search;

import io.trtc.tuikit.atomicxcore.api.message.MessageType;

public abstract class MessageTypeMap {
    public static final int[] $SwitchMap$io$trtc$tuikit$atomicxcore$api$message$MessageType;

    static {
        // The table is sized by the enum at run time, so every ordinal is a valid index. Each
        // store sits in its own try, so a constant missing at run time leaves its slot at 0 rather
        // than failing class loading.
        int[] map = new int[MessageType.values().length];
        try {
            map[MessageType.TEXT.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            map[MessageType.IMAGE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            map[MessageType.VIDEO.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            map[MessageType.SOUND.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            map[MessageType.FILE.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            map[MessageType.FACE.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
        try {
            map[MessageType.SYSTEM.ordinal()] = 7;
        } catch (NoSuchFieldError e) {}
        try {
            map[MessageType.CUSTOM.ordinal()] = 8;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$io$trtc$tuikit$atomicxcore$api$message$MessageType = map;
    }
}
