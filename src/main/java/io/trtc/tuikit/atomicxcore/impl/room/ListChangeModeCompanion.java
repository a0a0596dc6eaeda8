/*
 * Holds no state; the enum exposes one instance as its static Companion field.
 */
package io.trtc.tuikit.atomicxcore.impl.room;

public final class ListChangeModeCompanion {
    public ListChangeModeCompanion() {
    }
}
