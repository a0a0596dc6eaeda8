/*
 * Single-method contract for installing a LiveCoreViewDefine.BattleObserver on whatever implements
 * it.
 */
package io.trtc.tuikit.atomicxcore.impl.view.live;

import io.trtc.tuikit.atomicxcore.api.live.deprecated.LiveCoreViewDefine;

public interface BattleListenerRegistry {
   void setBattleObserver(LiveCoreViewDefine.BattleObserver observer);
}
