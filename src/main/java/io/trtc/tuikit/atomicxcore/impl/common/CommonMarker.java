/*
 * Declares an empty marker interface, with no methods, for types to implement.
 */
package io.trtc.tuikit.atomicxcore.impl.common;

public interface CommonMarker {
}
