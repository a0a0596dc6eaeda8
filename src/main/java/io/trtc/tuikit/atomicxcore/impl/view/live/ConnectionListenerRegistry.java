/*
 * Single-method contract for installing a LiveCoreViewDefine.ConnectionObserver on whatever
 * implements it.
 */
package io.trtc.tuikit.atomicxcore.impl.view.live;

import io.trtc.tuikit.atomicxcore.api.live.deprecated.LiveCoreViewDefine;

public interface ConnectionListenerRegistry {
   void setConnectionObserver(LiveCoreViewDefine.ConnectionObserver observer);
}
