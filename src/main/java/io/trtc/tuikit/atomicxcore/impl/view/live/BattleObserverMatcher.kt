/*
 * A predicate that is true when a weak reference holds the given BattleObserver.
 */
package io.trtc.tuikit.atomicxcore.impl.view.live

import io.trtc.tuikit.atomicxcore.api.live.deprecated.LiveCoreViewDefine

import java.lang.ref.WeakReference

/**
 * PK Observer 匹配器实现类
 *
 * 用于匹配特定的 BattleObserver
 *
 */
class BattleObserverMatcher(private val observer: LiveCoreViewDefine.BattleObserver) : (Any?) -> Boolean {
    override fun invoke(reference: Any?): Boolean {
        // A null or non-WeakReference argument makes the cast throw; a cleared reference gives
        // null, which never matches.
        @Suppress("UNCHECKED_CAST")
        return (reference as WeakReference<LiveCoreViewDefine.BattleObserver>).get() == observer
    }
}
