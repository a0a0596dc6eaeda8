/*
 * Predicate true once a weak reference's referent has been cleared.
 */
package io.trtc.tuikit.atomicxcore.impl.common

import java.lang.ref.WeakReference

internal object WeakRefClearedCheck : (WeakReference<*>) -> Boolean {
    override fun invoke(ref: WeakReference<*>): Boolean = ref.get() == null
}
