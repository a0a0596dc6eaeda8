/*
 * Holds one table, indexed by MessageType ordinal, that gives IMAGE, VIDEO, SOUND and FILE the
 * case numbers 1 to 4, while every other type reads 0.
 */
package io.trtc.tuikit.atomicxcore.impl.common;

import io.trtc.tuikit.atomicxcore.api.message.MessageType;

// Ordinal lookup table used by switches over MessageType.
public abstract class MessageTypeSwitchMap {
    public static final int[] MESSAGE_TYPE;

    static {
        int[] iArr = new int[MessageType.values().length];
        // A constant that is absent at run time only leaves its own slot at 0.
        try {
            iArr[MessageType.IMAGE.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            iArr[MessageType.VIDEO.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            iArr[MessageType.SOUND.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            iArr[MessageType.FILE.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        MESSAGE_TYPE = iArr;
    }
}
