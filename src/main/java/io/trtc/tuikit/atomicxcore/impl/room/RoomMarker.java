/*
 * An empty marker interface with no members, so it carries only a type.
 */
package io.trtc.tuikit.atomicxcore.impl.room;

public interface RoomMarker {
}
