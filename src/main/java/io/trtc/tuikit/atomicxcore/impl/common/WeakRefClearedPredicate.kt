/*
 * Predicate that returns true for a weak reference whose referent is null.
 */
package io.trtc.tuikit.atomicxcore.impl.common

import java.lang.ref.WeakReference

internal object WeakRefClearedPredicate : (WeakReference<*>) -> Boolean {
    override fun invoke(ref: WeakReference<*>): Boolean = ref.get() == null
}
